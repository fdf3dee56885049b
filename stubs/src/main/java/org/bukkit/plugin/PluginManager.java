// A stand-in for the Bukkit server: only the members that the plug-ins call, and what the console
// calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Enables and disables the plug-in, and sends events to its listeners by priority.
 */
public class PluginManager {
	private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {
	}

	private final List<Handler> handlers = new ArrayList<Handler>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public handler methods are found here; Bukkit also registers the non-public ones
		// declared on the listener's class.
		for (Method method : listener.getClass().getMethods()) {
			EventHandler info = method.getAnnotation(EventHandler.class);
			if (info != null) {
				handlers.add(new Handler(plugin, listener, method, info));
			}
		}
		handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
	}
	/**
	 * A handler that throws is reported, and the others still get the event.
	 */
	public void callEvent(BlockEvent event) {
		for (Handler handler : new ArrayList<Handler>(handlers)) {
			if (handler.method().getParameterTypes()[0].isInstance(event) && !(event.isCancelled() && handler.info().ignoreCancelled())) {
				try {
					handler.method().invoke(handler.listener(), event);
				} catch (InvocationTargetException e) {
					e.getCause().printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
	}
	public void disablePlugin(JavaPlugin plugin) {
		plugin.onDisable();
		handlers.removeIf(handler -> handler.plugin() == plugin);
		Bukkit.getScheduler().cancelTasks(plugin);
	}
}
