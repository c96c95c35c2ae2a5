/*
 * Runs a character that steps right until it reaches the screen's horizontal middle, then reacts
 * to one followed enemy. Each update picks an animation from that enemy's state, or from the
 * player's state when the enemy is neither falling nor dead. Until setEnemyToFollow supplies an
 * enemy, update only turns and walks.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

import javax.microedition.lcdui.Graphics;

public class GMCEnDrCerebro extends GMCharEnemy {
    private static final byte ANIM_IDDLE = 0;
    private static final byte ANIM_CELEBRATES = 1;
    private static final byte ANIM_SCARE = 2;
    private static final byte ANIM_LOOSE = 3;

    // Enemy whose state drives this character's animation.
    private GMCharEnemy _enemyToFollow;

    private byte _currentAnimation;

    public GMCEnDrCerebro(MainEngine me, IGMDeadNotification deadListener) {
        super(me, deadListener, true, IGMDeadNotification.TYPE_DRCEREBRO);

        m_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_dr_cerebro.lqa"));
        _dir = Constants.Character.DIRECTION_LEFT;
        _enemyToFollow = null;
        _currentAnimation = ANIM_IDDLE;
    }

    public void update() {
        updateDirection();
        // Half the canvas width, taken by shift: on a 240-wide canvas the walk-in stops at x 120.
        if (pos_x < (_canvas.getWidth() >> 1)) {
            pos_x++;
        }
        if (_enemyToFollow == null) {
            return;
        }

        // A new animation is chosen only after the current one's expiry time passes, so each
        // reaction plays out before the next state is read.
        if (System.currentTimeMillis() > _timeToExpireCurrentAnim) {
            switch (_enemyToFollow.getState()) {
                case STATE_FALL:
                    _currentAnimation = ANIM_SCARE;
                    setTimeAnim(ANIM_SCARE);
                    break;
                case STATE_DEAD:
                    _currentAnimation = ANIM_LOOSE;
                    setTimeAnim(ANIM_LOOSE);
                    break;
                default:
                    {
                        int playerState = _canvas._gameEngine._level._player.getState();
                        // The same fall and dead states that trigger scare and lose on the followed
                        // enemy make this character celebrate when the player is in them.
                        if (playerState == STATE_FALL || playerState == STATE_DEAD) {
                            _currentAnimation = ANIM_CELEBRATES;
                            setTimeAnim(ANIM_CELEBRATES);
                        } else {
                            _currentAnimation = ANIM_IDDLE;
                            setTimeAnim(ANIM_IDDLE);
                        }
                        break;
                    }
            }
        }
        updateStateProcess();
    }

    public void paint(Graphics g) {
        paintAnimations(g);
    }

    private void paintAnimations(Graphics g) {
        long animationTime = System.currentTimeMillis() - _startTimeAnimation;

        // Elapsed time is clamped to the animation length minus one, so the height lookup stays
        // inside the animation after it ends. The frame's bottom is then aligned with the box
        // bottom: pos_y 100, height 40 and frame height 30 give y 110.
        int fixedY = pos_y + getHeight() - m_sprite.getFrameHeight(_currentAnimation,
                Math.min(m_sprite.getAnimTime(_currentAnimation) - 1, animationTime));
        m_sprite.drawAnimation(g, _currentAnimation, System.currentTimeMillis(),
                pos_x, fixedY, true, (_dir <= 0 ? ICAnimation.FLIP_NONE : ICAnimation.FLIP_HORIZONTAL));
    }

    /**
     * Passing null returns update to walk-only behaviour.
     */
    public void setEnemyToFollow(GMCharEnemy enemy) {
        _enemyToFollow = enemy;
    }
}
