/*
 * Runs a unit of work on a new background thread, sending message 92 through the ActionManager
 * before actionRun and 93 after it. Subclasses override actionRun; the default only sends 94.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;

public class BaseAction
{  
	public ActionManager manager;

	@Deprecated
	public BaseAction( Activity activity ){	
		this.manager = ActionManager.getInstance( activity );  
	}

	public BaseAction(){
		this.manager = ActionManager.getInstance( null );  
	}
	
	public void execute(final Object...args ){
		// The handler is created on the calling thread, if absent, before the worker thread starts
		// sending messages.
		if(manager.handler == null ){
			manager.createHandler();
		}
		new Thread(){
			public void run(){
				manager.sendMessage( 92 );
				actionRun( args );
				manager.sendMessage( 93 );
			}			
		}.start(); 
	}
	public void actionRun( Object...args ){
		manager.sendMessage( 94 );
	}
}
