/*
 * Shared base for the player and enemies: position, facing, health, a deferred state machine,
 * timed animations, and drawing of the sprite with a health bar and hit effects. The action_*
 * methods only request a state through changeState and, for timed states, start the animation
 * clock. updateStateProcess, called by subclasses at the end of their update, commits the request.
 * hit() records damage and raises _wasHurt, which the next update() turns into hurt, fall or
 * death. Movement is blocked until the current animation's end time passes.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;
import com.oblanex.game.tools.ICSquareRoot;

import javax.microedition.lcdui.Graphics;

public class GMCharacter
{
	public static final byte STATE_NONE= -1;
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_WALKING = 1;
	public static final byte STATE_PUNCHING = 2;
	public static final byte STATE_JUMPING = 3;
	public static final byte STATE_GRABING = 4;
	public static final byte STATE_HURT = 5;
	public static final byte STATE_FALL = 6;
	public static final byte STATE_DEAD = 7;
	
	/**
	 * Instance counter. Each construction takes the next value, starting at 1, through the _id
	 * field initializer.
	 */
	private static int ID = 1;
	
	/**
	 * First state number left free for subclass-specific states.
	 */
	public static final byte STATE_LAST_COMMON = STATE_DEAD + 1;
	
	
	public final int getID()
	{
		return _id;
	}
	
	private final int _id = ID++;
	
	public int pos_x , pos_y;

	public int _dir;

	protected ICAnimation m_sprite;
	
	protected MainEngine _canvas;
	protected IGMDeadNotification _deadListener;
	
	protected byte _typeOfCharecter;
	
	protected int _health;
	protected int _maxHealth;
	
	protected byte _prevState, _currState, _nextState;
	
	protected byte _characterStateProcess;
	
	protected boolean _wasHurt;
	protected byte _consecutiveHitsReceived;
	
	protected void changeState(byte newState)
	{
		_nextState = newState;
		//A state change is pending
		_characterStateProcess = Constants.StateProcess.END;
	}
	
	/**
	 * END means a change is pending and UPDATE means settled. Starting at NULL, nothing happens
	 * until the first changeState.
	 */
	protected void updateStateProcess()
	{
		switch(_characterStateProcess)
		{
			case Constants.StateProcess.BEGIN:
			{
				// BEGIN only advances to UPDATE without touching the states.
				_characterStateProcess = Constants.StateProcess.UPDATE;
				break;
			}
			case Constants.StateProcess.END:
			{
				if(_nextState != STATE_NONE)
				{
					// Commits the pending state and clears it. END with no pending state stays at
					// END.
					_prevState = _currState;
					_currState = _nextState;
					_nextState = STATE_NONE;
					_characterStateProcess = Constants.StateProcess.UPDATE;
				}
			}
		}
	}
	
	
	protected int getState()
	{
		return _currState;
	}
	
	public GMCharacter(MainEngine me, IGMDeadNotification deadListener, byte type)
	{
		
		_canvas = me;
		_deadListener = deadListener;
		
		_typeOfCharecter = type;
		
		_prevState = STATE_NONE;
		_currState = STATE_NONE;
		_nextState = STATE_NONE;
		_characterStateProcess = Constants.StateProcess.NULL;
		_consecutiveHitsReceived = 0;
		
		// getInitialMaxHealth is an overridable call made before any subclass constructor body
		// runs, so overrides must not depend on subclass fields.
		_health = _maxHealth = getInitialMaxHealth();
		
		if(_deadListener != null)
		{
			_deadListener.characterHasBorned(_typeOfCharecter);
		}
		
		// The effect sprite is static and loaded by the first character only.
		if(_effectSprite == null)
		{
			_effectSprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("effects.lqa"));
		}
	}
	
	public void paint(Graphics g)
	{
		paintAnimations(g);
		paintHealthBar(g);
	}
	
	private void paintHealthBar(Graphics g)
	{
		if(_health <= 0)
		{
			return;
		}
		
		int healthBarX = pos_x;
		
		// The clip is reset to the full canvas so the bar is not cut by any earlier clip.
		g.setClip(0, 0, _canvas.getWidth(), _canvas.getHeight());
		
	    g.setColor(Constants.Character.HEALTH_BAR_FRAME_COLOR);
	    // The frame is the sprite width plus HEALTH_BAR_FRAME_WIDTH on each side. It sits
	    // HEALTH_BAR_OFFSET_FROM_PLAYER below the sprite's height.
	    g.fillRoundRect(healthBarX - Constants.Character.HEALTH_BAR_FRAME_WIDTH,
	    		m_sprite.getSpriteHeight(0) + pos_y + Constants.Character.HEALTH_BAR_OFFSET_FROM_PLAYER - Constants.Character.HEALTH_BAR_FRAME_WIDTH,
	    		m_sprite.getSpriteWidth(0) + (Constants.Character.HEALTH_BAR_FRAME_WIDTH << 1),
	    		Constants.Character.HEALTH_BAR_HEIGHT + (Constants.Character.HEALTH_BAR_FRAME_WIDTH << 1),
	    		Constants.Character.HEALTH_BAR_ROUND, Constants.Character.HEALTH_BAR_ROUND);
	    
		g.setColor(Constants.Character.HEALTH_BAR_COLOR);
	    // Fill width scales with health using integer division: health 30 of 100 on a 40-pixel
	    // sprite gives 12 pixels.
	    g.fillRoundRect(healthBarX, m_sprite.getSpriteHeight(0) + pos_y + Constants.Character.HEALTH_BAR_OFFSET_FROM_PLAYER,
	    		_health * m_sprite.getSpriteWidth(0) / _maxHealth, Constants.Character.HEALTH_BAR_HEIGHT,
	    		Constants.Character.HEALTH_BAR_ROUND, Constants.Character.HEALTH_BAR_ROUND);
	}
	
	
	
	
	private void paintAnimations(Graphics g)
	{
		switch(getState())
		{
			case STATE_IDLE:
			case STATE_WALKING:
			{
				
				// Idle and walking use absolute clock time, so they cycle with no start point. A
				// non-negative _dir draws unflipped.
				m_sprite.drawAnimation(g, _currState, System.currentTimeMillis(), pos_x, pos_y , true, _dir >= 0 ? ICAnimation.FLIP_NONE : ICAnimation.FLIP_HORIZONTAL);
				break;
			}
			case STATE_PUNCHING:
			{
				
				// One-shot states use the time since _startTimeAnimation, so they play from their
				// first frame.
				m_sprite.drawAnimation(g, _currState, System.currentTimeMillis() - _startTimeAnimation, pos_x, pos_y , false, _dir >= 0 ? ICAnimation.FLIP_NONE : ICAnimation.FLIP_HORIZONTAL);
				
				break;
			}
			
			case STATE_JUMPING:
			case STATE_GRABING:
			{
				long animationTime = System.currentTimeMillis() - _startTimeAnimation;
				// Bottom-aligns the frame with the standing height, so frames of other heights
				// stay on the same ground line.
				int fixedY = pos_y + getHeight() - m_sprite.getFrameHeight(0);
				m_sprite.drawAnimation(g, _currState, animationTime , pos_x, fixedY, false, _dir >= 0 ? ICAnimation.FLIP_NONE : ICAnimation.FLIP_HORIZONTAL);
				
				
				if(_currState == STATE_FALL || _currState == STATE_DEAD)
				{
					_effectSprite.drawAnimation(g, 0, animationTime, pos_x, pos_y - _effectOffsetV, false, 0);
					_effectSprite.drawAnimation(g, _effectID, animationTime, pos_x, pos_y - _effectOffsetV, false, 0);
					
					_effectOffsetV++;
				}
				break;
			}
			case STATE_HURT:
			case STATE_FALL:
			case STATE_DEAD:
			{
				long animationTime = System.currentTimeMillis() - _startTimeAnimation;
				// Frame height is taken at the elapsed time capped at the animation's last
				// millisecond. Once the animation ends, the last frame's height keeps the bottom
				// alignment.
				int fixedY = pos_y + getHeight() - m_sprite.getFrameHeight(_currState, Math.min(m_sprite.getAnimTime(_currState) - 1, animationTime));
				m_sprite.drawAnimation(g, _currState, animationTime , pos_x, fixedY, false, _dir >= 0 ? ICAnimation.FLIP_NONE : ICAnimation.FLIP_HORIZONTAL);
				
								
				
				// Falling and dead characters get effect animation 0 plus the random _effectID,
				// raised by _effectOffsetV. That offset grows by one per paint, so the effect
				// drifts up one pixel per frame.
				if(_currState == STATE_FALL || _currState == STATE_DEAD)
				{
					_effectSprite.drawAnimation(g, 0, animationTime, pos_x, pos_y - _effectOffsetV, false, 0);
					_effectSprite.drawAnimation(g, _effectID, animationTime, pos_x, pos_y - _effectOffsetV, false, 0);
					
					_effectOffsetV++;
				}
				
				break;
			}
		}
	}
	
	
	
	public void update()
	{
		// Damage recorded by hit() is acted on here, one update later. Zero health means death;
		// otherwise the character is hurt, which may become a fall.
		if(_wasHurt)
		{
			_wasHurt = false;
			if(_health <= 0)
			{
				action_dead();
			}
			else
			{
				action_hurt();
			}
		}
		
		updateDirection();
	}
	
	protected void updateDirection() 
	{}

	
	public void move(int x, int y)
	{
		// Position changes only after the current animation's end time, so punches, hurts and
		// falls pin the character in place.
		if(isAbleToWalk())
		{
			pos_x += x;
			pos_y += y;
		}
	}
	
	public int getDistance(GMCharacter other)
	{
		// The horizontal term is the facing-based edge gap and the vertical term is the raw y
		// difference. Gaps of 3 and 4 pass 25 to ICSquareRoot.sqrt.
		int dx = Math.abs(getDistX(other));
		int dy = Math.abs(other.pos_y - pos_y);
		int res = (dx * dx) + (dy * dy);
		
		return ICSquareRoot.sqrt(res);
	}
	
	
	protected byte getInitialMaxHealth()
	{
		return Constants.Character.DEFAULT_LIFE;
	}
	
	
	public boolean isAlive()
	{
		return _health > 0;
	}
	
	public boolean isAbleToWalk()
	{
		return System.currentTimeMillis() > _timeToExpireCurrentAnim;
	}
	
	public void hit(int damage)
	{
		// Hits are ignored on a dead character, for non-positive damage, and while the committed
		// (not pending) state is hurt or fall.
		if(_health > 0 && damage > 0 && getState () != STATE_HURT && getState() != STATE_FALL)
		{
			_wasHurt = true;
			_health = Math.max(0, _health - damage);
			_canvas.playSFX(Constants.InGame.SFX_HIT);
			
			// Any accepted hit, on the player or an enemy, marks the level's player as in a fight.
			_canvas._gameEngine._level._player.setInAFight();
		}
	}

	private void resetHitEffectProperties()
	{
		// Resets the upward drift and picks an effect animation offset by one. paintAnimations
		// draws animation 0 separately as the base layer.
		_effectOffsetV = 0;
		//Iniciar effect
		_effectID = _canvas._gameEngine.gRnd(_effectSprite.getNumAnimations()-1) + 1 ;
	}
	
	protected int getDistX(GMCharacter car)
	{
		int otherPosX;
		int myPosX;
		
		// Measures the gap from this character's leading edge. Facing right at x=100 with width
		// 30, another character at 150 gives 150-130=20. Facing left, it is the other's right edge
		// minus this x.
		if(_dir == Constants.Character.DIRECTION_RIGHT)
		{
			otherPosX = car.pos_x;
			myPosX = pos_x + getWidth();
		}
		else
		{
			otherPosX = car.pos_x + car.getWidth();
			myPosX = pos_x;
		}
		
		return otherPosX - myPosX;
	}
	protected int getDistY(GMCharacter car){ return car.pos_y - pos_y; }
	
	
	public int getHeight()
	{
		// Size comes from frame 0 of animation 0, regardless of the current state.
		return m_sprite.getFrameHeight(0, 0);
	}
	public int getWidth() 
	{ 
		return m_sprite.getFrameWidth(0, 0);
	}

	
	protected byte getNumberOfHitsBeforeToFall()
	{
		return Constants.Character.DEFAULT_NUMBER_OF_HITS_BEFORE_TO_FALL;
	}
	
	protected int getVelocity()
	{
		return Constants.InGame.MOVEMENT_SPEED;
	}
	
	public void setTimeAnim(int animation)
	{
		_startTimeAnimation = System.currentTimeMillis();
		// Sets the end time that isAbleToWalk, enemy recovery and player input all compare
		// against.
		_timeToExpireCurrentAnim = _startTimeAnimation + m_sprite.getAnimTime(animation);
	}
	
	public void action_stay()
	{
		changeState(GMCharacter.STATE_IDLE);
	}
	
	public void action_walk()
	{
		changeState(GMCharacter.STATE_WALKING);
	}
	
	public void action_punch()
	{
		changeState(GMCharacter.STATE_PUNCHING);
		setTimeAnim(GMCharacter.STATE_PUNCHING);
	}
	
	public void action_jump()
	{
		changeState(GMCharacter.STATE_JUMPING);
		setTimeAnim(GMCharacter.STATE_JUMPING);
	}
	
	public void action_grab()
	{
		changeState(GMCharacter.STATE_GRABING);
		setTimeAnim(GMCharacter.STATE_GRABING);
	}
	
	public void action_hurt()
	{
		// Consecutive hits build up until getNumberOfHitsBeforeToFall turns the hurt into a fall.
		// The count resets on a fall and when this character lands a punch.
		_consecutiveHitsReceived++;
		if(_consecutiveHitsReceived  >=  getNumberOfHitsBeforeToFall())
		{
			action_fall();
		}
		else
		{
			changeState(GMCharacter.STATE_HURT);
			setTimeAnim(GMCharacter.STATE_HURT);
		}
	}
	
	public void action_fall()
	{
		_consecutiveHitsReceived = 0;
		
		resetHitEffectProperties();
		
		changeState(GMCharacter.STATE_FALL);
		setTimeAnim(GMCharacter.STATE_FALL);
		
		_canvas.playSFX(Constants.InGame.SFX_FALL);
	}
	
	public void action_dead()
	{
		resetHitEffectProperties();
		
		changeState(GMCharacter.STATE_DEAD);
		
		// The listener is told when death is requested, before the dead animation plays.
		if(_deadListener != null)
		{
			_deadListener.characterHasDead(_typeOfCharecter);
		}
		
		setTimeAnim(GMCharacter.STATE_DEAD);
	}
	
	/**
	 * End time of the current timed animation. It stays zero until the first timed action, so
	 * movement is allowed from the start.
	 */
	protected long _timeToExpireCurrentAnim;
	protected long _startTimeAnimation;
	
	//Effects
	private int _effectOffsetV;
	private int _effectID;
	private static ICAnimation _effectSprite = null;
	
	
	public boolean valueIsInPositionRange(int value, int position, int range)
	{
		return valueIsInLimits(value, position - range, position + range);
	}
	
	public boolean valueIsInLimits(int value, int limInferior, int limSuperior)
	{
		// Both bounds are exclusive, so valueIsInPositionRange(105, 100, 5) is false.
		return value > limInferior&& value < limSuperior;
	}
}
