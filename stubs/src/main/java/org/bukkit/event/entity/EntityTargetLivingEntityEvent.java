// Stand-in for the Paper API.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityTargetLivingEntityEvent extends EntityEvent {
    private final Entity target;

    /**
     * Bukkit's constructor also takes a reason.
     */
    public EntityTargetLivingEntityEvent(Entity mob, Entity target) { super(mob); this.target = target; }
    public Entity getTarget() { return target; }
}
