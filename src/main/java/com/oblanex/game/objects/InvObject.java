/*
 * Base game object: subclasses override the empty paint, update, key and state hooks, while this
 * class keeps the sprite, position, sizes, direction and a state timer. Every collision check ends
 * in the static eight-int collision test. The bounds come from one of three sources: the graphic
 * size m_w, m_h at ab_pos_x, m_y_pos; a box offset from that point by col_*; or the same box with
 * tcol_x as its left edge.
 */
package com.oblanex.game.objects;

import com.oblanex.game.tools.ICAnimation;

import javax.microedition.lcdui.Graphics;

public class InvObject
{
	public ICAnimation	m_sprite;
	public int			curr_animation	= -1;
	public int			curr_frame		= -1;
	public int			m_x_pos;
	public int			m_y_pos;
	/**
	 * Graphic size, taken from the sprite by setCollisionWithFrame or setCollisionWithSprite and
	 * used only by the collisionGraph checks.
	 */
	public int			m_w;

	public int			m_h;

	protected int		state;

	protected long		curr_state_time;

	protected long		start_state_time;

	protected int		delta_x;
	protected int		delta_y;
	/**
	 * Collision box as an offset and size relative to ab_pos_x, m_y_pos; a zero or negative col_w
	 * or col_h makes every box test false.
	 */
	protected int		col_x;
	protected int		col_y;
	protected int		col_w;
	protected int		col_h;
	public int			tcol_x;														// temporary collision x pos
	public int			ab_pos_x;													// absolute x position

	protected int		dir;
	boolean				alive			= false;

	/**
	 * Pinta el objeto normalmente
	 */
	public void paint(Graphics g)
	{

	}

	/**
	 * Pinta el objeto con un desplazamiento del mundo en eje x
	 */
	public void paint(Graphics g, int world_offset)
	{
	}

	/**
	 * Actualiza el objeto a un tiempo concreto
	 */
	public void update(long time)
	{

	}

	/**
	 * Actualiza el objeto con un desplazamiento del mundo en eje x
	 */
	public void update(long time, int world_offset)
	{

	}

	public void processKey(char key)
	{

	}

	public void processNewState(int s)
	{
	}

	public void explode()
	{
	}

	public int getDirection()
	{
		return dir;
	}

	public void setDirection(int d)
	{
		dir = d;
	}

	public boolean isAlive()
	{
		return alive;
	}

	/**
	 * Re-entering the current state is ignored, so the timer is not reset and processNewState is
	 * not called again. Otherwise the timers are reset before the hook runs, so it sees the new
	 * state at time zero.
	 */
	public void changeState(int s)
	{
		if (s == state)
		{
			return;
		}

		state = s;
		start_state_time = System.currentTimeMillis();
		curr_state_time = 0;
		this.processNewState(s);
	}

	public void setPosition(int x, int y)
	{
		m_x_pos = x;
		m_y_pos = y;
	}

	public void setAbPosition(int x, int y)
	{
		ab_pos_x = x;
		m_y_pos = y;
	}

	/**
	 * Sizes only the graphic bounds, not the col_* box, and does nothing while m_sprite is null.
	 */
	public void setCollisionWithFrame(int frame)
	{
		if (m_sprite != null)
		{
			m_w = m_sprite.getFrameWidth(frame);
			m_h = m_sprite.getFrameHeight(frame);
		}
	}

	public void setCollisionWithSprite(int sprite)
	{
		if (m_sprite != null)
		{
			m_w = m_sprite.getSpriteWidth(sprite);
			m_h = m_sprite.getSpriteHeight(sprite);
		}
	}

	public void setCollisionCoords(int x, int y, int w, int h)
	{
		col_x = x;
		col_y = y;
		col_w = w;
		col_h = h;
	}

	public boolean collisionGraph(InvObject obj)
	{
		return (collisionGraph(this, obj));
	}

	public boolean collisionGraph(int x, int y, int w, int h)
	{
		return collision(ab_pos_x, m_y_pos, m_w, m_h, x, y, w, h);
	}

	public boolean collision(InvObject obj)
	{
		return (collision(this, obj));
	}

	public boolean collision(int x, int y, int w, int h)
	{
		return collision(ab_pos_x + col_x, m_y_pos + col_y, col_w, col_h, x, y, w, h);
	}

	public boolean tcollision(int x, int y, int w, int h)
	{
		return collision(tcol_x, m_y_pos + col_y, col_w, col_h, x, y, w, h);
	}

	public static boolean collisionGraph(InvObject obja, InvObject objb)
	{
		return collision(obja.ab_pos_x, obja.m_y_pos, obja.m_w, obja.m_h,
						objb.ab_pos_x, objb.m_y_pos, objb.m_w, objb.m_h);
	}

	public static boolean collision(InvObject obja, InvObject objb)
	{
		return collision(obja.ab_pos_x + obja.col_x, obja.m_y_pos + obja.col_y, obja.col_w, obja.col_h,
						objb.ab_pos_x + objb.col_x, objb.m_y_pos + objb.col_y, objb.col_w, objb.col_h);
	}

	public static boolean tcollision(InvObject obja, InvObject objb)
	{
		return collision(obja.tcol_x, obja.m_y_pos + obja.col_y, obja.col_w, obja.col_h,
						objb.tcol_x, objb.m_y_pos + objb.col_y, objb.col_w, objb.col_h);
	}

	/**
	 * Only positive overlap counts. For example, a at x 0 with width 10 and b at x 10 with width 5
	 * give tw 10, which is not greater than rx 10, so edges that merely touch return false. The
	 * right < left branches are true only when adding a size to a position wrapped past
	 * Integer.MAX_VALUE.
	 */
	public static boolean collision(int a_x, int a_y, int a_w, int a_h, int b_x, int b_y, int b_w, int b_h)
	{
		int tw = a_w;
		int th = a_h;
		int rw = b_w;
		int rh = b_h;

		if ((rw <= 0) || (rh <= 0) || (tw <= 0) || (th <= 0))
		{
			return false;
		}

		int tx = a_x;
		int ty = a_y;
		int rx = b_x;
		int ry = b_y;

		rw += rx;
		rh += ry;
		tw += tx;
		th += ty;

		return (((rw < rx) || (rw > tx)) && ((rh < ry) || (rh > ty))
		&& ((tw < tx) || (tw > rx)) && ((th < ty) || (th > ry)));
	}
}
