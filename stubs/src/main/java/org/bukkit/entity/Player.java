// Stand-in for the Paper API: a player, printing each change made on it.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements Entity, CommandSender {
    private final PrintStream out;
    private final String name;
    private final boolean op;
    private final GameMode mode;
    private boolean allowFlight;

    public Player(PrintStream out, String name, boolean op, GameMode mode) {
        this.out = out;
        this.name = name;
        this.op = op;
        this.mode = mode;
        allowFlight = mode == GameMode.CREATIVE;
    }

    private void print(String property, Object value) { out.println(name + " " + property + "=" + value); }
    public String getName() { return name; }
    /**
     * The id is derived from the name on each call, unlike Paper, where it is fixed per account.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public GameMode getGameMode() { return mode; }
    /**
     * Every permission follows the op flag here; Bukkit also honours each permission's default and
     * any granted permissions.
     */
    public boolean hasPermission(String permission) { return op; }
    public Server getScheduler() { return Bukkit.getServer(); }
    public boolean getAllowFlight() { return allowFlight; }
    public void setAllowFlight(boolean allow) { print("allowFlight", allowFlight = allow); }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) throw new IllegalArgumentException("Flight is not allowed");
        print("flying", flying);
    }

    public void setCollidable(boolean collidable) { print("collidable", collidable); }
    public void setAffectsSpawning(boolean affects) { print("affectsSpawning", affects); }
    public void setSleepingIgnored(boolean ignored) { print("sleepingIgnored", ignored); }
    public void setMetadata(String key, FixedMetadataValue value) { print(key, value.value()); }
    public void removeMetadata(String key, JavaPlugin plugin) { print(key, null); }
    public void hidePlayer(JavaPlugin plugin, Player other) { print("sees " + other.name, false); }
    public void showPlayer(JavaPlugin plugin, Player other) { print("sees " + other.name, true); }

    public void sendMessage(Component message) {
        out.println("[" + name + "] " + GsonComponentSerializer.gson().serialize(message));
    }
}
