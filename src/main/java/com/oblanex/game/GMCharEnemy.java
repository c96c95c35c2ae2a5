/*
 * Base class for enemies, plus a factory driven by the current level. createEnemy picks the
 * concrete enemy and its spawn point for the level and leaves it idle. Each frame, update()
 * refreshes the near-player flag, runs the handler for the current state, requests walking while
 * alive and out of range, and then commits the pending state change. Subclasses steer by
 * overriding updateIddle, updateWalking and the stat getters, using _destX/_destY and
 * setRandomPosition as a walk target.
 */
package com.oblanex.game;

import javax.microedition.lcdui.Graphics;

public class GMCharEnemy extends GMCharacter
{
	public static GMCharEnemy createEnemy(MainEngine me, 
							   			  IGMDeadNotification deadListener,
										  boolean isBoss)
	{
		GMCharEnemy res = null;
		
		int level = me._gameEngine._level.getActualLevel();
		
		switch(level)
		{
			case Constants.Levels.LEVEL_RING:
			{
				res = new GMCEnRedDemon(me, deadListener, isBoss);
				res.pos_x = Constants.Levels.RING_RIGHT_LIMIT_X - res.getWidth();
				res.pos_y = Constants.Levels.RING_TOP_LIMIT_Y - (res.getHeight() >> 1);
				break; 
			}
			case Constants.Levels.LEVEL_GUANAJUATO:
			case Constants.Levels.LEVEL_VERACRUZ:
			case Constants.Levels.LEVEL_DURANGO:
			case Constants.Levels.LEVEL_SONORA:
			{
				// Any draw at or above level-1 collapses to level-1, which caps the type. The
				// inner switch maps 0 to 3 onto four enemy classes.
				int type = Math.min(level-1, me._gameEngine.gRnd(level+2));
				
				switch(type)
				{

					case 0: 
					{
						res = new GMCEnMomia(me, deadListener, isBoss);
						break;
					}
					case 1: 
					{
						res = new GMCEnLaguna(me, deadListener, isBoss);
						break;
					}
					case 2: 
					{
						res = new GMCEnLobo(me, deadListener, isBoss);
						break;
					}
					case 3: 
					{
						res = new GMCEnVampiro(me, deadListener, isBoss);
						break;
					}
				}
				
				
				// Spawn y starts three quarters of the sprite height above the top walkable edge
				// (height 40 gives 30). It then adds a random offset within the walkable band's
				// height.
				int spawnY = me._gameEngine._level.getTopWalkableLimitY() - ((res.getHeight() >> 2)*3 ) + me._gameEngine.gRnd(me._gameEngine._level.getBottomWalkableLimitY() - me._gameEngine._level.getTopWalkableLimitY());
				// An even draw spawns on the right walkable limit. An odd draw spawns at the left
				// limit, shifted a full sprite width further left.
				int direction = (me._gameEngine.gRnd(10) % 2 == 0 ? Constants.Character.DIRECTION_RIGHT : Constants.Character.DIRECTION_LEFT);
				int spawnX = direction == Constants.Character.DIRECTION_RIGHT ? me._gameEngine._level.getRightLimitWalkableX() : me._gameEngine._level.getLeftLimitWalkableX() - res.getWidth();
				
				res.pos_x = spawnX;
				res.pos_y = spawnY;
				
				break;
			}
			
			case Constants.Levels.LEVEL_LABORATORY:
			{
				if(isBoss)
				{
					res = new GMCEnDrCerebro(me, deadListener);
				}
				else
				{
					res = new GMCEnMutante(me, deadListener, isBoss);
				}
			}
		}
		
		// Set directly rather than through changeState, so the enemy is idle from its first frame
		// with no pending change.
		res._currState = STATE_IDLE;
		res._grabbed = false;
		
		return res;
	}

	public GMCharEnemy(MainEngine me, IGMDeadNotification deadListener, boolean isBoss, byte type)
	{
		super(me, deadListener, type);
		
		_isABoss = isBoss;
		_near_player = false;
		
		//Dr Cerebro has no player to follow
		if(type != IGMDeadNotification.TYPE_DRCEREBRO)
		{
			player = _canvas._gameEngine._level._player;
		}
		else
		{
			player = null;
		}
		
		_destY = 0;
		_destX = 0;
	}

	public void cleanStatic()
	{}
	
	public void paint(Graphics g)
	{
		super.paint(g);
	}
	
	public void update()
	{
		super.update();	
		
		// Uses the level's player rather than the player field, so this also works for the type
		// whose field is null.
		_near_player = getDistance(_canvas._gameEngine._level._player) <= Constants.Character.MIN_ATTACK_DISTANCE;
		
		
		switch(_currState)
		{
			case STATE_IDLE:
			{
				updateIddle();
				break;
			}
			case STATE_WALKING:
			{
				updateWalking();
				break;
			}
			case STATE_PUNCHING:
			{
				updatePunching();
				break;
			}
			case STATE_HURT:
			{
				updateHurt();
				break;
			}
			case STATE_FALL:
			{
				updateFall();
				break;
			}
			case STATE_DEAD:
			{
				updateDead();
			}
		}
		
		// This runs after the state handler, and changeState keeps only the latest request. So
		// while alive and out of range, walking replaces any stay or hurt requested earlier in the
		// same frame.
		if(isAlive() && !_near_player)
		{
			action_walk();
		}
		
		// Commits the request that survived this frame; _currState changes here.
		updateStateProcess();
		
	}
	
	protected void updateDead()
	{
		
	}
	
	protected void updateHurt()
	{
		// Once the animation's end time has passed, return to idle and release any grab.
		if(System.currentTimeMillis() > _timeToExpireCurrentAnim)
		{
			action_stay();
			_grabbed = false;
		}
	}
	
	protected void updateFall()
	{
		// Same recovery as updateHurt, once the fall animation has run out.
		if(System.currentTimeMillis() > _timeToExpireCurrentAnim)
		{
			action_stay();
			_grabbed = false;
		}
	}
	
	protected void updatePunching()
	{
		if(_near_player)
		{
			// Damage lands only when the punch animation has run out and the player is still in
			// range. Landing it also clears this enemy's own consecutive-hit count.
			if(System.currentTimeMillis() > _timeToExpireCurrentAnim)
			{
				_canvas._gameEngine._level._player.hit(getDamageToInflict());
				_consecutiveHitsReceived = 0;
				action_stay();
			}
		}
	}
	
	protected void updateWalking() 
	{
		int dx = getDistX(_canvas._gameEngine._level._player);
		int dy = getDistY(_canvas._gameEngine._level._player);
		int sign  = 1;
		
		if(dx < 0) sign = -1;
		else sign = 1;
		
		// Steps 2 pixels per axis toward the player until within 5, then closes the rest: dx=12
		// gives 2, dx=-4 gives -4. Here dx is the facing-based edge gap from getDistX.
		_delta_x = Math.abs(dx) > 5 ? 2*sign : dx;
		
		if(dy < 0) sign = -1;
		else sign = 1;
		_delta_y = Math.abs(dy) > 5 ? 2*sign : dy;  
		
		move(_delta_x, _delta_y);
		
		if(_near_player)
		{
			action_punch();
		}
	}
	
	protected void updateIddle()
	{
		if(_near_player)
		{
			action_punch();
		}
	}
	
	protected void updateDirection() 
	{
		// Facing is frozen while falling or dead. An equal x counts as left.
		if(_currState != STATE_FALL && _currState != STATE_DEAD)
		{
			if(_canvas._gameEngine._level._player.pos_x - pos_x > 0)
			{
				_dir = Constants.Character.DIRECTION_RIGHT;
			}
			else
			{
				_dir = Constants.Character.DIRECTION_LEFT;
			}
		}
	}
	
	protected int getDamageToInflict()
	{
		return Constants.Character.DEFAULT_DAMANGE_FROM_ENEMY;
	}
	
	public boolean isNearPlayer()
	{
		return _near_player;
	}
	
	protected void setRandomPosition()
	{
		boolean isLocationFound = false;
		int posibleX;
		int posibleY;
		
		do
		{
			// Candidates are drawn until one lies strictly outside getWidth of the player's x.
			// With width 30 and the player at 100, any x from 71 to 129 is retried. This reads the
			// player field.
			posibleX = Math.abs(_canvas._gameEngine.gRnd(_canvas.getWidth() - getWidth()));
			posibleY = _canvas._gameEngine._level.getTopWalkableLimitY() + Math.abs(_canvas._gameEngine.gRnd(_canvas._gameEngine._level.getWalkableHeight() - getHeight()));
			
			if( !valueIsInPositionRange(posibleX, player.pos_x, getWidth()))
			{
				isLocationFound = true;
			}
		}
		while(!isLocationFound);
		
		_destX = posibleX;
		_destY = posibleY;
	}
	
	public void grab()
	{
		_grabbed = true;
	}
	
	public boolean isGrabbed()
	{
		return _grabbed;
	}
	
	public void action_punch()
	{
		// A grabbed enemy cannot start a punch.
		if(!_grabbed)
		{
			super.action_punch();
		}
	}
	
	protected boolean _near_player;
	protected boolean _isABoss;
	
	protected final GMCharPlayer player;
	
	protected GMCharacter _target;
	
	protected int _delta_x = 0, _delta_y = 0;
	protected long _time_to_react;

	/**
	 * Walk target read by subclasses' movement; it is zero until first set.
	 */
	protected int _destX;
	
	protected int _destY;

	protected boolean _grabbed;
}
