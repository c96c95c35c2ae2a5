/*
 * Defines an enemy that alternates between chasing the player and wandering to random spots,
 * switching at randomly timed deadlines. The constructor picks the first mode and deadline.
 * updateIddle flips the mode once the deadline has passed and sets the next target, and
 * updateWalking steps toward it, punching only in chase mode. Falling forces chase mode and
 * restarts the timer; all instances share one cached sprite that cleanStatic drops.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

public class GMCEnLobo extends GMCharEnemy {
    protected static ICAnimation _lobo_sprite = null;
    private static final int MAX_NUMBER_OF_SECONDS_PER_CHANGE = 5; // Seconds.
    private boolean _shouldAttack;
    private long _nextAttackBehaviorChangeTime;

    public GMCEnLobo(MainEngine me, IGMDeadNotification deadListener, boolean isBoss) {
        super(me, deadListener, isBoss, IGMDeadNotification.TYPE_LOBO);

        if (_lobo_sprite == null) {
            _lobo_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_lobo.lqa"));
        }
        m_sprite = _lobo_sprite;

        // Starts in chase mode only when gRnd(2) returns 1.
        _shouldAttack = (_canvas._gameEngine.gRnd(2) == 1);
        scheduleNewTimeBehaviorChange();
    }

    public void cleanStatic() {
        _lobo_sprite = null;
    }

    protected int getDamageToInflict() {
        return Constants.Character.DAMANGE_ENEMY_INFLICTS[IGMDeadNotification.TYPE_LOBO];
    }

    protected byte getInitialMaxHealth() {
        return Constants.Character.ENEMY_HEALTH[IGMDeadNotification.TYPE_LOBO];
    }

    protected int getVelocity() {
        return Constants.InGame.ENEMIES_VELOCITY[IGMDeadNotification.TYPE_LOBO];
    }

    protected void updateIddle() {
        if (!isAlive()) {
            return;
        }
        // The deadline is checked only when a new target is chosen, so a mode can outlast its
        // deadline while a walk is under way.
        if (System.currentTimeMillis() > _nextAttackBehaviorChangeTime) {
            scheduleNewTimeBehaviorChange();
            _shouldAttack = !_shouldAttack;
        }
        if (_shouldAttack) {
            boolean isCommingFromRight = player.pos_x < pos_x;
            _destX = player.pos_x + (isCommingFromRight
                    ? player.getWidth() - Constants.Character.MIN_ATTACK_DISTANCE
                    : -(getWidth()) + Constants.Character.MIN_ATTACK_DISTANCE);
            _destY = player.pos_y;
        } else {
            setRandomPosition();
        }
        action_walk();
    }

    protected void updateWalking() {
        if (!isAlive()) {
            return;
        }
        int dx = _destX - pos_x;
        int dy = _destY - pos_y;
        int velocity = getVelocity();
        int sign = (dx < 0 ? -1 : 1);
        _delta_x = (Math.abs(dx) > velocity ? sign * velocity : dx);
        sign = (dy < 0 ? -1 : 1);
        _delta_y = (Math.abs(dy) > velocity ? sign * velocity : dy);

        move(_delta_x, _delta_y);

        if (_near_player && _shouldAttack) {
            action_punch();
        } else if (valueIsInPositionRange(pos_x, _destX, Constants.Character.MIN_ATTACK_DISTANCE)
                && valueIsInPositionRange(pos_y, _destY, Constants.Character.MIN_ATTACK_DISTANCE)) {
            updateIddle();
        }
    }

    public void action_fall() {
        super.action_fall();
        _shouldAttack = true;
        scheduleNewTimeBehaviorChange();
    }

    private void scheduleNewTimeBehaviorChange() {
        // Adds 1000 ms per unit that gRnd(MAX_NUMBER_OF_SECONDS_PER_CHANGE) returns: a result of 3
        // gives 3000 ms, and a result of 0 makes the mode flip at the next idle check.
        _nextAttackBehaviorChangeTime = System.currentTimeMillis() + 1000 *
                _canvas._gameEngine.gRnd(MAX_NUMBER_OF_SECONDS_PER_CHANGE);
    }
}
