/*
 * Player character driven by keypad input. Each update handles a pending hurt or death through the
 * base class, reads keys once the current animation has expired, and commits the resulting state.
 * It then resolves punch or grab contact against the level's enemy array. Any accepted hit keeps
 * the player marked as in a fight until 500 ms after the latest one.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICKeyEngine;
import com.oblanex.game.tools.ICResourceManager;

import javax.microedition.lcdui.Graphics;

public class GMCharPlayer extends GMCharacter
{
	private static final long TIMEOUT_AFTER_ENDING_A_FIGHT = 500;
	
	private long _timeToEndTheFight;
	
	protected boolean _isInAFight;
	
	public GMCharPlayer(MainEngine me, IGMDeadNotification deadListener)
	{
		super(me, deadListener, IGMDeadNotification.TYPE_PLAYER);
		
		m_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("player_golden_mask.lqa"));
		
		action_stay();
		
		pos_x = 0;  
		// Starts with the sprite's full height above y=0.
		pos_y = -m_sprite.getFrameHeight(0, 0) ;
		
		_dir = Constants.Character.DIRECTION_RIGHT;
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
	}
	
	public void update()
	{
		super.update();
	
		updateAnnimations();
		
		// Committed before the contact checks, so a grab started this frame already reads
		// STATE_GRABING below.
		updateStateProcess();
		
		
		//Verificar colisión aquí
		if(_isPunchDamangeInProgress)
		{
			GMCharEnemy [] enemies = _canvas._gameEngine._level._enemies;
			
			if(enemies != null)
			{
				// Every enemy that is in range and on the facing side is hit in this pass.
				// Clearing the flag only stops later frames of the same punch from hitting again.
				for (int i=0; i < enemies.length; i++) 
				{
					if(enemies[i].isNearPlayer())
					{
						boolean shouldDamage;
						
						if(_dir == Constants.Character.DIRECTION_RIGHT)
						{
							shouldDamage = enemies[i].pos_x > pos_x;
						}
						else
						{
							shouldDamage = pos_x > enemies[i].pos_x;
						}
							
						
						if(shouldDamage)
						{
							enemies[i].hit(Constants.Character.DEFAULT_DAMANGE_FROM_PLAYER);
							_isPunchDamangeInProgress = false;
							_consecutiveHitsReceived = 0;
						}
						
						
					}
				}
			}
		}
		//Validación de garr
		else if(_isGrabbingEnemy)
		{
			GMCharEnemy [] enemies = _canvas._gameEngine._level._enemies;
			
			
			if(enemies != null)
			{
				int selEnemy = -1;
				// Finds the nearest enemy by getDistance; enemies at 1000 or more are never
				// chosen.
				int selEneDist = 1000;
				//Buscar el más cerca.
				for (int i=0; i < enemies.length; i++) 
				{
					int dist = enemies[i].getDistance(this); 
					if(dist < selEneDist )
					{
						selEnemy = i;
						selEneDist = dist;
					}
				}
				
				
				for (int i=0; i < enemies.length; i++) 
				{
					if(enemies[i].isNearPlayer())
					{
						boolean shouldDamage;
						
						if(_dir == Constants.Character.DIRECTION_RIGHT)
						{
							shouldDamage = enemies[i].pos_x > pos_x;
						}
						else
						{
							shouldDamage = pos_x > enemies[i].pos_x;
						}
						
						
						if(shouldDamage)
						{
							// On a grab frame, only the nearest in-range enemy on the facing side
							// is latched. A grabbed enemy is thrown once the grab animation has
							// run 700 ms. action_fall only requests STATE_FALL, so hit(20) still
							// sees the old state and passes its fall check.
							if(getState() == STATE_GRABING && selEnemy == i && !enemies[i].isGrabbed())
							{
								enemies[i].grab();
							}
							else if(enemies[i].isGrabbed() && System.currentTimeMillis() - _startTimeAnimation >= 700)
							{
								enemies[i].action_fall();
								enemies[i].hit(20);
								_isGrabbingEnemy = false;
							}
						}
					}
				}
			}
		}
		
		// The fight flag lapses 500 ms after the last setInAFight.
		if(_isInAFight && System.currentTimeMillis() > _timeToEndTheFight)
		{
			_isInAFight = false;
		}
	}
	
	private void updateAnnimations()
	{
		
		// Input is read only after the current animation ends, so a punch or grab plays out before
		// the next command. Both contact flags drop at that same point.
		if(System.currentTimeMillis() > _timeToExpireCurrentAnim &&
		   isAlive())
		{
			
			_isPunchDamangeInProgress = false;
			_isGrabbingEnemy = false;
			
			ICKeyEngine keys = ICKeyEngine.getInstance();
			
			// Key 5 punches, key 1 grabs, and the combined mask of keys 2, 4, 6 and 8 walks. With
			// keys pressed but none matching, the state is left as it is; with no keys pressed,
			// the player stays.
			if(keys.isAnyKeyPressed())
			{
				if(keys.isKeyPressed(ICKeyEngine.KEY_NUM5))
				{
					action_punch();
					_isPunchDamangeInProgress = true;
					_startTimeAnimation = System.currentTimeMillis();
					// Recomputes the timing that action_punch just set, from a fresh clock read.
					_timeToExpireCurrentAnim = _startTimeAnimation + m_sprite.getAnimTime(STATE_PUNCHING);
				}
				else if(keys.isKeyPressed(ICKeyEngine.KEY_NUM2 | ICKeyEngine.KEY_NUM4 | ICKeyEngine.KEY_NUM6 | ICKeyEngine.KEY_NUM8))
				{
					action_walk();
				}
				else if(keys.isKeyPressed(ICKeyEngine.KEY_NUM1))
				{
					action_grab();
					_isGrabbingEnemy = true;
				}
			}
			else
			{
				action_stay();
			}
			
			
		}
		
	}
	
	public void setInAFight()
	{
		_isInAFight = true;
		_timeToEndTheFight = System.currentTimeMillis() + TIMEOUT_AFTER_ENDING_A_FIGHT;
	}
	
	public boolean isInAFight()
	{
		return _isInAFight;
	}

	
	//Grabing
	private boolean _isPunchDamangeInProgress;
	private boolean _isGrabbingEnemy;
	
	public void  action_grab()
	{
		//Realiza el stateProcess y setea el timeout. 
		super.action_grab();
		
		
	}
	
}
