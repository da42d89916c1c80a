/*
 * Interface exposing a map from event keys to priorities, with set and remove calls that each
 * return a map.
 */
package com.lanvavan.lostsoul.events.handler;

import java.util.Map;

import org.bukkit.event.EventPriority;

public interface PriorityProvider {
	
	public Map<String, EventPriority> getAll();
	
	public Map<String, EventPriority> setPriority(String eventKey, EventPriority priority);
	
	public Map<String, EventPriority> removePriority(String eventKey);
	
}
