package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class AbstractBuilder<T extends AbstractBuilder<T, E>, E extends Event> implements Serializable {
    private static final long serialVersionUID = 0;
	final EventType config;
	String name;
	long startTime;
	long endTime;
	long timeout;
	long delay;
	long interval;
	Map<String, Object> properties;
	
	public AbstractBuilder(EventType config) {
		this.config = config;
	}
	
	protected abstract T self();
	
	public EventType getConfig() {
		return config;
	}

	/**
	 * Sets the name of the {@link Event}.
	 * @param name the name
	 * @return The builder instance.
	 */
	public T setName(String name) {
		this.name = name;
		return self();
	}

	/**
	 * Sets the start time of the {@link Event}.
	 * @param startTime the start time
	 * @return The builder instance.
	 */
	public T setStartTime(long startTime) {
		this.startTime = startTime;
		return self();
	}
	
	/**
	 * Sets the end time of the {@link Event}.
	 * @param endTime the end time
	 * @return The builder instance.
	 */
	public T setEndTime(long endTime) {
		this.endTime = endTime;
		return self();
	}

	// Configuration.

	/**
	 * Sets the timeout of the {@link Event}.
	 * @param timeout the timeout
	 * @return The builder instance.
	 */
	public T setTimeout(long timeout) {
		this.timeout = timeout;
		return self();
	}

    /**
     * Sets the delay of the {@link Event}.
     *
     * @param delay the delay.
     * @return The builder instance.
     */
    public T setDelay(long delay) {
        this.delay = delay;
        return self();
    }

    public T setInterval(long interval) {
        this.interval = interval;
        return self();
    }

	// Parameters.

	public T setProperties(Map<String, Object> properties) {
		this.properties = properties;
		return self();
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public abstract E build();
	
	public long getTimeout() {
		return timeout;
	}
	
	public long getDelay() {
		return delay;
	}
}
