/*
 * Defines an enemy with its own per-instance sprite that always walks to the player's near side
 * and punches whenever close. It reads damage, health and speed from the TYPE_MUTANTE table
 * entries.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

public class GMCEnMutante extends GMCharEnemy {
    public GMCEnMutante(MainEngine me, IGMDeadNotification deadListener, boolean isBoss) {
        super(me, deadListener, isBoss, IGMDeadNotification.TYPE_MUTANTE);
        m_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_boss_mutante.lqa"));
        _dir = Constants.Character.DIRECTION_LEFT;
    }

    protected int getDamageToInflict() {
        return Constants.Character.DAMANGE_ENEMY_INFLICTS[IGMDeadNotification.TYPE_MUTANTE];
    }

    protected byte getInitialMaxHealth() {
        return Constants.Character.ENEMY_HEALTH[IGMDeadNotification.TYPE_MUTANTE];
    }

    protected int getVelocity() {
        return Constants.InGame.ENEMIES_VELOCITY[IGMDeadNotification.TYPE_MUTANTE];
    }

    protected void updateIddle() {
        if (!isAlive()) {
            return;
        }
        // There is no wander mode: every idle step retargets the player's side, at x + player
        // width - 10 from the right or x - own width + 10 from the left.
        boolean isCommingFromRight = player.pos_x < pos_x;
        _destX = player.pos_x + (isCommingFromRight
                ? player.getWidth() - Constants.Character.MIN_ATTACK_DISTANCE
                : -(getWidth()) + Constants.Character.MIN_ATTACK_DISTANCE);
        _destY = player.pos_y;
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
        // Steps up to 5 per axis per update, tied with type 0 for the fastest ENEMIES_VELOCITY
        // entry.
        _delta_x = (Math.abs(dx) > velocity ? sign * velocity : dx);
        sign = (dy < 0 ? -1 : 1);
        _delta_y = (Math.abs(dy) > velocity ? sign * velocity : dy);

        move(_delta_x, _delta_y);

        // Punches on proximity alone; reaching the target without being near only retargets the
        // moving player.
        if (_near_player) {
            action_punch();
        } else if (valueIsInPositionRange(pos_x, _destX, Constants.Character.MIN_ATTACK_DISTANCE)
                && valueIsInPositionRange(pos_y, _destY, Constants.Character.MIN_ATTACK_DISTANCE)) {
            updateIddle();
        }
    }
}
