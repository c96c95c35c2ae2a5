/*
 * Vampire enemy that switches between two modes: chasing a spot beside the player, and wandering
 * to random destinations away from it. The first instance loads a shared static sprite, and
 * cleanStatic drops it. While wandering, the mode flips to chase once a random deadline passes. It
 * flips back to wander when the vampire falls or gets more than three hit calls since the last
 * reschedule. Each flip back sets a new deadline and clears the hit counter.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

public class GMCEnVampiro extends GMCharEnemy
{
	
	private static final int MAX_NUMBER_OF_SECONDS_PER_CHANGE = 5;
	private static final byte MAX_NUMBER_OF_HIT_COUNTERS_PER_CHANGE = 3;
	
	//Shared sprite to improve memory
	protected static ICAnimation _vampiro_sprite = null;
	
	private boolean _shouldAttack;
	private long _nextAttackBehaviorChangeTime;
	private long _numberOfHitCounters;
	
	public GMCEnVampiro(MainEngine me, 
						IGMDeadNotification deadListener, 
						boolean isBoss)
	{
		super(me, deadListener, isBoss, IGMDeadNotification.TYPE_VAMPIRO);
		
		// Only the first vampire loads the file. Later ones reuse it until cleanStatic sets it
		// back to null.
		if(_vampiro_sprite == null)
		{
			_vampiro_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_vampiro.lqa"));
		}
		
		m_sprite = _vampiro_sprite;
		
		// The starting mode is picked at random.
		_shouldAttack = _canvas._gameEngine.gRnd(2) == 1;
		
		scheduleNewTimeBehaviorChange();
	}
	
	public void cleanStatic()
	{
		_vampiro_sprite = null;
	}
	
	protected int getDamageToInflict()
	{
		return Constants.Character.DAMANGE_ENEMY_INFLICTS[IGMDeadNotification.TYPE_VAMPIRO];
	}
	
	protected byte getInitialMaxHealth()
	{
		return Constants.Character.ENEMY_HEALTH[IGMDeadNotification.TYPE_VAMPIRO];
	}

	protected int getVelocity()
	{
		return Constants.InGame.ENEMIES_VELOCITY[IGMDeadNotification.TYPE_VAMPIRO];
	}

	protected void updateIddle()
	{
		if(!isAlive())
		{
			return;
		}
		
		if(_shouldAttack)
		{
			boolean isCommingFromRight = player.pos_x < pos_x;
			// The target is the player's near side, overlapping by MIN_ATTACK_DISTANCE. With the
			// player at x=100 and 30 wide and a distance of 10, coming from the right gives
			// 100+30-10=120. Coming from the left with a 30-wide vampire gives 100-30+10=80.
			_destX = player.pos_x + (isCommingFromRight
					? (player.getWidth() - Constants.Character.MIN_ATTACK_DISTANCE)
					: (-getWidth() + Constants.Character.MIN_ATTACK_DISTANCE));
			_destY = player.pos_y; 
		}
		else
		{
			setRandomPosition();
			if(System.currentTimeMillis() > _nextAttackBehaviorChangeTime)
			{
				scheduleNewTimeBehaviorChange();
				_shouldAttack = true;
			}
		}
		action_walk();
	}
	
	protected void updateWalking()
	{
		if(!isAlive())
		{
			return;
		}

		int dx = _destX - pos_x;
		int dy = _destY - pos_y;
		
		int velocity = getVelocity();
		
		int sign = dx < 0 ? -1 : 1;
		// Each axis moves at most getVelocity per tick toward the target. With velocity 4, dx=-12
		// gives -4 and dx=3 gives the remaining 3.
		_delta_x = Math.abs(dx) > velocity ? velocity * sign: dx;
		sign = dy < 0 ? -1 : 1;
		_delta_y = Math.abs(dy) > velocity ? velocity * sign: dy;  
		
		move(_delta_x, _delta_y);
		
		// Near the player it punches. Otherwise, arriving strictly within MIN_ATTACK_DISTANCE on
		// both axes re-runs updateIddle, which picks a fresh target and requests walking again.
		if(_near_player)
		{
			action_punch();
		}
		else if(valueIsInPositionRange(pos_x, _destX, Constants.Character.MIN_ATTACK_DISTANCE) &&
		   valueIsInPositionRange(pos_y, _destY, Constants.Character.MIN_ATTACK_DISTANCE))
		{
			updateIddle();
		}
	}
	
	public void action_fall()
	{
		super.action_fall();
		_shouldAttack = false;
		scheduleNewTimeBehaviorChange();
	}
	
	public void hit(int damange)
	{
		super.hit(damange);
		
		// The pre-increment means the fourth call since the last reschedule makes the count 4 > 3
		// and sends the vampire back to wandering.
		if(++_numberOfHitCounters > MAX_NUMBER_OF_HIT_COUNTERS_PER_CHANGE)
		{
			_shouldAttack = false;
			scheduleNewTimeBehaviorChange();
		}

	}
	
	private void scheduleNewTimeBehaviorChange()
	{
		// The deadline is now plus gRnd(5) whole seconds, converted to milliseconds.
		_nextAttackBehaviorChangeTime = System.currentTimeMillis() + 1000 * _canvas._gameEngine.gRnd(MAX_NUMBER_OF_SECONDS_PER_CHANGE);
		_numberOfHitCounters = 0;
	}

}
