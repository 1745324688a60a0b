/*
 * Base tab screen that gets its ActionManager in onCreate and rebinds to it on every resume. Each
 * resume installs a fresh handler: a message with a non-null object goes to handleData and then
 * refreshView, both for subclasses to override. An "ExitApp" broadcast receiver is registered on
 * resume and unregistered on pause. When exitState is 1, two back presses within two seconds exit
 * the app.
 */
package xt.crm.mobi.c.base;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

public class BaseTabActivity extends TabActivity{
	public ActionManager manager;
	/**
	 * Only the value 1 turns on the double-back exit; any other value leaves the back key to the
	 * superclass.
	 */
	public int exitState = 0 ;
	long lastBackTime  = 0;
	protected void setupWindow() {
		this.manager.createHandler();  
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
	}
	public void loadData(){
		
	}
	public void initHandler() {
		// Messages whose obj is null are dropped without touching the view.
		manager.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if ( msg.obj != null ){
					handleData( msg.obj );
					refreshView();
				} 
			}
		};
	}

	public void handleData( Object data ){

	}

	public void refreshView(){

	}

	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		manager = ActionManager.getInstance( this );      
		setupWindow();  
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		 
		if(exitState==1 && keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			// Because lastBackTime starts at 0, the first press always shows the toast. A second
			// press 1500 ms later exits; at 2500 ms the toast shows again and the window restarts.
			if(System.currentTimeMillis() - lastBackTime > 2000){
				Toast.makeText( getApplicationContext() , "再按一次退出程序", Toast.LENGTH_SHORT ).show();
				lastBackTime = System.currentTimeMillis();
			}else{
				manager.exitApp();
			} 
			return true;
		} 
		
		return super.onKeyDown( keyCode, event );
	}

	@Override
	protected void onPause(){
		super.onPause(); 
		unregisterReceiver( exitReceiver );
	} 
	@Override
	protected void onRestart(){
		super.onRestart();
	} 

	@Override
	protected void onResume(){
		super.onResume(); 
		manager.bindActivity( this ); 
		this.loadData();
		this.initHandler();   
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		ActionManager.activity.registerReceiver(exitReceiver, filter);
	} 

	@Override
	protected void onStart(){ 
		super.onStart();
	}

	@Override
	protected void onStop(){ 
		super.onStop();
	} 
	
	private BroadcastReceiver exitReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			Log.d("exit","ok");
			ActionManager.activity.finish(); 
		}
	};
}
