/*
 * Defines a slow enemy where one instance at a time claims the player through the shared static
 * AttakingID, while the others wander to random spots. A mummy claims the player when it sets a
 * chase target or lands a punch. It gives the claim back when it falls or dies, so another idle
 * mummy can claim it when the player is not fighting.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

public class GMCEnMomia extends GMCharEnemy {
    protected static ICAnimation _momia_sprite = null;

    private static final int ATTACKING_NONE = -1;
    /**
     * Static, so one value is shared by every instance; ATTACKING_NONE (-1) means no mummy holds
     * the claim.
     */
    private static int AttakingID = ATTACKING_NONE;

    public GMCEnMomia(MainEngine me, IGMDeadNotification deadListener, boolean isBoss) {
        super(me, deadListener, isBoss, IGMDeadNotification.TYPE_MOMIA);

        if (_momia_sprite == null) {
            _momia_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("enemy_momia.lqa"));
        }
        m_sprite = _momia_sprite;
    }

    public void cleanStatic() {
        _momia_sprite = null;
    }

    protected int getDamageToInflict() {
        return Constants.Character.DAMANGE_ENEMY_INFLICTS[IGMDeadNotification.TYPE_MOMIA];
    }

    protected byte getInitialMaxHealth() {
        return Constants.Character.ENEMY_HEALTH[IGMDeadNotification.TYPE_MOMIA];
    }

    protected int getVelocity() {
        return Constants.InGame.ENEMIES_VELOCITY[IGMDeadNotification.TYPE_MOMIA];
    }

    public void action_dead() {
        super.action_dead();
        // Releases the claim only if this instance holds it, so a dying mummy cannot clear
        // another's claim.
        if (getID() == AttakingID) {
            AttakingID = ATTACKING_NONE;
        }
    }

    public void action_fall() {
        super.action_fall();
        if (getID() == AttakingID) {
            AttakingID = ATTACKING_NONE;
        }
    }

    protected void updateIddle() {
        if (!isAlive()) {
            return;
        }
        final int myID = getID();
        // The current holder skips both wander branches and keeps chasing even while the player
        // fights. Any other mummy wanders if the player is fighting or someone else holds the
        // claim.
        if (player.isInAFight() && AttakingID != myID) {
            setRandomPosition();
        } else if (AttakingID != ATTACKING_NONE && AttakingID != myID) {
            setRandomPosition();
        } else {
            boolean isCommingFromRight = player.pos_x < pos_x;
            _destX = player.pos_x + (isCommingFromRight
                    ? player.getWidth() - Constants.Character.MIN_ATTACK_DISTANCE
                    : -(getWidth()) + Constants.Character.MIN_ATTACK_DISTANCE);
            _destY = player.pos_y;
            AttakingID = myID;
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

        if (_near_player) {
            action_punch();
            // A punch claims the player even if another mummy held the claim, replacing it.
            AttakingID = getID();
        } else if (valueIsInPositionRange(pos_x, _destX, Constants.Character.MIN_ATTACK_DISTANCE)
                && valueIsInPositionRange(pos_y, _destY, Constants.Character.MIN_ATTACK_DISTANCE)) {
            updateIddle();
        }
    }
}
