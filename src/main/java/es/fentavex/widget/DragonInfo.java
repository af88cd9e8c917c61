/*
 * Plain holder for one dragon, filled from the server config.
 */
package es.fentavex.widget;

public class DragonInfo
{
	String name;
	String imageName;
	String description;
	int dragonId;
	/**
	 * Built from static_url and imageName once a dragon is picked.
	 */
	String dragonUrl;	

	DragonInfo()
	{
	}
}
