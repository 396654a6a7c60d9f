/*
 * Hides players who toggle /vanish from every online player lacking the vanish.see permission, and
 * saves the set of vanished UUIDs to data.yml so it is restored on enable. The command flips
 * between vanish and unvanish; each one updates the shared set, rewrites the file, changes the
 * player's flags, schedules a hide or show on each other player's scheduler, and broadcasts the
 * client's own leave or join message. Join handling hides already-vanished players from the
 * newcomer and reapplies the state to a vanished player who rejoins. Further handlers cancel mob
 * targeting, item pickup and damage for anyone in the set.
 */
package me.vanish;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public final class VanishPlugin extends JavaPlugin implements Listener {

    private static final String SEE_PERMISSION = "vanish.see";

    /**
     * Persisted set of vanished players; the event handlers and the command all test membership
     * here, so it is the single source of vanish state.
     */
    private final Set<UUID> vanished = ConcurrentHashMap.newKeySet();
    /**
     * Whether flight was allowed before vanishing. It is never saved, so after a restart unvanish
     * sees null here and falls back to game mode alone.
     */
    private final Map<UUID, Boolean> previousFlight = new ConcurrentHashMap<>();
    private File dataFile;

    @Override
    public void onEnable() {
        dataFile = new File(getDataFolder(), "data.yml");
        // Loading before registering events means the join handler already sees remembered
        // players.
        loadData();
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Vanish enabled (" + vanished.size() + " vanished players remembered).");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can use /vanish.", NamedTextColor.RED));
            return true;
        }
        // Membership decides the direction, so the same command toggles both ways.
        if (vanished.contains(player.getUniqueId())) {
            unvanish(player);
            player.sendMessage(Component.text("You are now visible.", NamedTextColor.GREEN));
        } else {
            vanish(player);
            player.sendMessage(Component.text("You are now vanished.", NamedTextColor.GREEN));
        }
        return true;
    }

    private void vanish(Player player) {
        UUID id = player.getUniqueId();
        vanished.add(id);
        // Recorded before applyVanishState forces allow-flight on, otherwise the original value
        // would be lost.
        previousFlight.put(id, player.getAllowFlight());
        saveData();

        applyVanishState(player);
        // Allow-flight must already be true from applyVanishState, so flying is turned on only
        // after that call.
        player.setFlying(true);

        // Reuses the client's translated leave text so the broadcast looks like a real disconnect.
        broadcast(Component.translatable("multiplayer.player.left", NamedTextColor.YELLOW,
                Component.text(player.getName())));
    }

    private void unvanish(Player player) {
        UUID id = player.getUniqueId();
        vanished.remove(id);
        Boolean prev = previousFlight.remove(id);
        saveData();

        setVanishFlag(player, false);
        GameMode mode = player.getGameMode();
        // Flight stays allowed if it was allowed before or the mode needs it: prev false in
        // survival gives false, while prev null in creative gives true.
        boolean keepFlight = (prev != null && prev) || mode == GameMode.CREATIVE || mode == GameMode.SPECTATOR;
        player.setAllowFlight(keepFlight);
        player.setCollidable(true);
        player.setAffectsSpawning(true);
        player.setSleepingIgnored(false);

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(player)) continue;
            // Each show is queued on the viewer's own scheduler rather than run inline; the null
            // third argument is passed as the task's retired callback.
            other.getScheduler().run(this, task -> other.showPlayer(this, player), null);
        }

        broadcast(Component.translatable("multiplayer.player.joined", NamedTextColor.YELLOW,
                Component.text(player.getName())));
    }

    // Shared between vanish() and rejoining while still vanished.
    private void applyVanishState(Player player) {
        setVanishFlag(player, true);
        player.setAllowFlight(true);
        player.setCollidable(false);
        player.setAffectsSpawning(false);
        player.setSleepingIgnored(true);

        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(player)) continue;
            // Viewers holding the see permission are skipped, so they keep seeing vanished
            // players.
            if (other.hasPermission(SEE_PERMISSION)) continue;
            other.getScheduler().run(this, task -> other.hidePlayer(this, player), null);
        }
    }

    /**
     * Metadata key "vanished" marks the player for other plugins; removal only drops this plugin's
     * value.
     */
    private void setVanishFlag(Player player, boolean isVanished) {
        if (isVanished) {
            player.setMetadata("vanished", new FixedMetadataValue(this, true));
        } else {
            player.removeMetadata("vanished", this);
        }
    }

    private void broadcast(Component message) {
        Bukkit.getServer().broadcast(message);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        Player joiner = event.getPlayer();

        // Players with the see permission skip this loop, and hidden players are hidden directly
        // since the joiner is on its own thread here.
        if (!joiner.hasPermission(SEE_PERMISSION)) {
            for (UUID id : vanished) {
                Player hidden = Bukkit.getPlayer(id);
                if (hidden != null && !hidden.equals(joiner)) {
                    joiner.hidePlayer(this, hidden);
                }
            }
        }

        if (vanished.contains(joiner.getUniqueId())) {
            // A null join message suppresses the broadcast, keeping the rejoin silent.
            event.joinMessage(null);
            applyVanishState(joiner);
            joiner.sendMessage(Component.text("You are still vanished.", NamedTextColor.GRAY));
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(PlayerQuitEvent event) {
        if (vanished.contains(event.getPlayer().getUniqueId())) {
            // Vanished players already appeared to leave, so their real quit message is
            // suppressed.
            event.quitMessage(null);
        }
    }

    /**
     * ignoreCancelled skips events another listener already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent event) {
        if (event.getTarget() instanceof Player p && vanished.contains(p.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (event.getEntity() instanceof Player p && vanished.contains(p.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player p && vanished.contains(p.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    private void loadData() {
        // With no file yet, the set simply starts empty.
        if (!dataFile.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(dataFile);
        for (String s : yaml.getStringList("vanished")) {
            // Entries that are not valid UUID strings are skipped silently instead of aborting the
            // load.
            try { vanished.add(UUID.fromString(s)); } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Synchronized so two saves never write the file at the same time; each save rewrites the
     * whole list from the current set.
     */
    private synchronized void saveData() {
        YamlConfiguration yaml = new YamlConfiguration();
        List<String> ids = new ArrayList<>();
        for (UUID id : vanished) ids.add(id.toString());
        yaml.set("vanished", ids);
        try {
            // Creates the plugin folder on first save, since loadData never does.
            getDataFolder().mkdirs();
            yaml.save(dataFile);
        } catch (IOException e) {
            getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }
}
