package es.fentavex.DragonCity;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class DragonCityTest {
    @Before
    public void setUp() {
        NativeGame.reset();
    }

    @Test
    public void startReachesTheGame() {
        Robolectric.buildActivity(DragonCity.class).setup().pause().stop().destroy();
        System.out.println(NativeGame.calls());
        assertTrue(NativeGame.calls().size() > 0);
    }
}
