/*
 * Behaviour whose update runs updateMe only while active. behaviorDone deactivates it, then fires
 * the event given to setEvent, if any.
 */
package com.oblanex.game.tools;

public abstract class ICBehavior implements ICActionListener
{
	private boolean			active;
	private ICActionEvent	m_event;

	public final void update()
	{
		if (active)
			updateMe();
	}

	protected abstract void updateMe();

	public final void behaviorDone()
	{
		// Cleared before notifying, so listeners see it as inactive and may reactivate it.
		active = false;
		if (m_event != null)
		{
			m_event.notifyEventCallback();
		}
	}

	public abstract void eventCallBack(ICActionEvent event);

	public final void setActive(boolean act)
	{
		active = act;
	}

	public final boolean getActive()
	{
		return active;
	}

	public final void setEvent(ICActionEvent event)
	{
		m_event = event;
	}

	public final ICActionEvent getEvent()
	{
		return m_event;
	}
}
