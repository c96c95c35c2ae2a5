/*
 * Keeps a lazily created list of distinct listeners. On notifyEventCallback it calls each non-null
 * listener in insertion order, passing this event.
 */
package com.oblanex.game.tools;

import java.util.Vector;

public class ICActionEvent
{
	private Vector	m_listeners	= null;

	public void addListener(ICActionListener listener)
	{
		if (m_listeners == null)
		{
			m_listeners = new Vector();
		}
		// Registering the same listener again is ignored, so one notify reaches it once.
		if (!m_listeners.contains(listener))
		{
			m_listeners.addElement(listener);
		}
	}

	public void notifyEventCallback()
	{
		if (m_listeners == null)
			return;

		for (int i = 0; i < m_listeners.size(); i++)
		{
			ICActionListener t_actList = (ICActionListener) m_listeners.elementAt(i);

			if (t_actList != null)
			{
				t_actList.eventCallBack(this);
			}
		}
	}

	public void removeListener(ICActionListener listener)
	{
		if (m_listeners == null)
			return;

		if (m_listeners.contains(listener))
		{
			m_listeners.removeElement(listener);
		}
	}

	public void cleanListeners()
	{
		if (m_listeners != null)
		{
			m_listeners.removeAllElements();
		}
	}
}
