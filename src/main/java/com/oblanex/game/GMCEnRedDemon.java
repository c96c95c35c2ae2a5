/*
 * Defines an enemy with its own per-instance sprite, facing left, that overrides only damage (2)
 * and starting health (70) from the type tables and keeps the inherited movement and attack
 * behaviour.
 */
package com.oblanex.game;

import com.oblanex.game.tools.ICAnimation;
import com.oblanex.game.tools.ICResourceManager;

public class GMCEnRedDemon extends GMCharEnemy {
    public GMCEnRedDemon(MainEngine me, IGMDeadNotification deadListener, boolean isBoss) {
        super(me, deadListener, isBoss, IGMDeadNotification.TYPE_RED_DEMON);
        m_sprite = new ICAnimation(ICResourceManager.getInstance().getResourceAsStream("player_red_demon.lqa"));
        _dir = Constants.Character.DIRECTION_LEFT;
    }

    protected int getDamageToInflict() {
        return Constants.Character.DAMANGE_ENEMY_INFLICTS[IGMDeadNotification.TYPE_RED_DEMON];
    }

    protected byte getInitialMaxHealth() {
        return Constants.Character.ENEMY_HEALTH[IGMDeadNotification.TYPE_RED_DEMON];
    }
}
