/*
 * Callback run by ICActionEvent.notifyEventCallback with the firing event.
 */
package com.oblanex.game.tools;

public interface ICActionListener
{
	void eventCallBack(ICActionEvent event);
}
