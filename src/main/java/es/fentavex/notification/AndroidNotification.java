/*
 * Process-wide singleton that forwards scheduling requests to the registered
 * NotificationController and passes pause and resume to native code with the pointer saved by
 * isResuming; init must run before localNotification.
 */
package es.fentavex.notification;

public enum AndroidNotification {
	instance;
	
	NotificationController mController;
	private long cppPointer;
	
	public void init(NotificationController controller){
		mController = controller;
	}
	
	public void localNotification(int id, int icon, String text, String title, int when, int alarmCount){
		mController.localNotification(id, icon, text, title, when, alarmCount);
	}
	
	/**
	 * Until this runs, onPause and onResume pass 0.
	 */
	public void isResuming(long cppPointer) {
		this.cppPointer = cppPointer;
	}
	
    public void onPause()
    {
        onWillPause(cppPointer);
    }
	
    public void onResume()
    {
        onWillResume(cppPointer);
    }
    
    private native void onWillPause(long cppPointer);
	
    private native void onWillResume(long cppPointer);
}
