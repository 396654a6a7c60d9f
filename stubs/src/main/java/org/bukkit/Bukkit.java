// Stand-in for the Paper API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static Collection<Player> getOnlinePlayers() { return server.online.values(); }

    public static Player getPlayer(UUID id) {
        return server.online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
