// Stand-in for the Paper server: loads the plug-in and takes console lines.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<Method, Listener> handlers = new HashMap<>();
    private final Map<?, ?> commands;
    private final JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.server = this;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            Map<String, Object> description = new Yaml().load(in);
            commands = (Map<?, ?>) description.get("commands");
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
            plugin.init((String) description.get("name"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        plugin.onEnable();
    }

    public static void main(String[] args) {
        new BufferedReader(new InputStreamReader(System.in)).lines().forEach(new Server(System.out)::handle);
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        if (words.length < 2) return;
        String name = words[0], action = words[1];
        List<String> options = List.of(words).subList(2, words.length);
        Player player = online.get(name);
        switch (action) {
            case "join" -> {
                online.put(name, player = new Player(out, name, options.contains("op"),
                        options.contains("creative") ? GameMode.CREATIVE : GameMode.SURVIVAL));
                broadcast(call(new PlayerJoinEvent(player, notice("joined", name))).joinMessage());
            }
            case "quit" -> {
                if (online.remove(name) == null) return;
                // The player leaves the online map before the quit event here, whereas in Paper
                // the quitting player is still listed as online while the event runs.
                broadcast(call(new PlayerQuitEvent(player, notice("left", name))).quitMessage());
            }
            case "damage" -> report(line, new EntityDamageEvent(player));
            case "pickup" -> report(line, new EntityPickupItemEvent(player));
            case "target" -> report(line, new EntityTargetLivingEntityEvent(null, player));
            default -> {
                if (!action.startsWith("/") || !commands.containsKey(action.substring(1))) return;
                CommandSender console = m -> out.println("[console] " + GsonComponentSerializer.gson().serialize(m));
                // The result of onCommand is dropped here, while Paper sends the command's usage
                // text from plugin.yml when it returns false.
                plugin.onCommand(player != null ? player : console, new Command(), action.substring(1),
                        options.toArray(new String[0]));
            }
        }
    }

    private static Component notice(String key, String name) {
        return Component.translatable("multiplayer.player." + key, NamedTextColor.YELLOW, Component.text(name));
    }

    private void report(String line, EntityEvent event) {
        out.println(line.trim() + ": " + (call(event).isCancelled() ? "cancelled" : "allowed"));
    }

    // With one plug-in and one handler per event, priority and ignoreCancelled change nothing here.
    private <E> E call(E event) {
        handlers.forEach((method, listener) -> {
            try {
                if (method.getParameterTypes()[0] == event.getClass()) method.invoke(listener, event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return event;
    }

    public Server getPluginManager() { return this; }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public handler methods are found here, whereas Bukkit also registers non-public
        // @EventHandler methods declared on the listener class.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.put(method, listener);
        }
    }

    public void broadcast(Component message) {
        if (message != null) online.values().forEach(p -> p.sendMessage(message));
    }

    // Every player's scheduler: runs the task at once.
    public void run(JavaPlugin plugin, Consumer<Object> task, Runnable retired) { task.accept(null); }
}
