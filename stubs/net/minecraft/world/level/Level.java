// Stand-in for Minecraft's Level: the entities of one world, run by a server.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();

    public Level(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * Keeps duplicates; Minecraft rejects an entity whose UUID exists.
     */
    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    /** The entities of the given class whose box meets the given box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB area) {
        return entities.stream().filter(clazz::isInstance).map(clazz::cast)
                .filter(e -> e.getBoundingBox().intersects(area)).toList();
    }
}
