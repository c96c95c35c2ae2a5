/*
 * Defines an enemy that wanders to random spots until first hurt, then keeps steering beside the
 * player and punching when close. Non-boss instances share one cached sprite, loaded by the first
 * constructor and dropped by cleanStatic; a boss loads its own.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

public class GMCEnLaguna extends GMCharEnemy {
    protected static ICAnimation _laguna_sprite = null;

    private boolean _wasAttacked;

    public GMCEnLaguna(MainEngine me, IGMDeadNotification deadListener, boolean isBoss) {
        super(me, deadListener, isBoss, IGMDeadNotification.TYPE_LAGUNA);

        if (isBoss) {
            m_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_boss_laguna.lqa"));
        } else {
            if (_laguna_sprite == null) {
                _laguna_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_laguna.lqa"));
            }
            m_sprite = _laguna_sprite;
            _wasAttacked = false;
        }
    }

    public void cleanStatic() {
        _laguna_sprite = null;
    }

    protected int getDamageToInflict() {
        return Constants.Character.DAMANGE_ENEMY_INFLICTS[IGMDeadNotification.TYPE_LAGUNA];
    }

    protected byte getInitialMaxHealth() {
        return Constants.Character.ENEMY_HEALTH[IGMDeadNotification.TYPE_LAGUNA];
    }

    protected int getVelocity() {
        return Constants.InGame.ENEMIES_VELOCITY[IGMDeadNotification.TYPE_LAGUNA];
    }

    protected void updateIddle() {
        if (!isAlive()) {
            return;
        }
        // Coming from the right, the target is player x + player width - 10; from the left, it is
        // player x - own width + 10. A player at 50 that is 20 wide gives 60 from the right.
        if (_wasAttacked) {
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
        // Each axis moves by the distance clipped to the velocity, which is 1 here: dx of -7 steps
        // -1 and dx of 0 steps 0, so the enemy lands exactly on the target.
        _delta_x = (Math.abs(dx) > velocity ? sign * velocity : dx);
        sign = (dy < 0 ? -1 : 1);
        _delta_y = (Math.abs(dy) > velocity ? sign * velocity : dy);

        move(_delta_x, _delta_y);

        // Only a hurt instance punches. Otherwise, once valueIsInPositionRange accepts both axes,
        // the next target is picked at once.
        if (_near_player && _wasAttacked) {
            action_punch();
        } else if (valueIsInPositionRange(pos_x, _destX, Constants.Character.MIN_ATTACK_DISTANCE)
                && valueIsInPositionRange(pos_y, _destY, Constants.Character.MIN_ATTACK_DISTANCE)) {
            updateIddle();
        }
    }

    public void action_hurt() {
        super.action_hurt();
        // Never cleared in this class, so the chase lasts for the rest of the instance's life.
        _wasAttacked = true;
    }
}
