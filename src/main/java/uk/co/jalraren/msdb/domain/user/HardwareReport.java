/*
 * Records a user's processor, graphics card, operating system and memory as free-text strings.
 * Values are fixed at construction: there are getters but no setters apart from the private id
 * setter.
 */
package uk.co.jalraren.msdb.domain.user;

import java.io.Serializable;
import java.util.Date;

/**
 * The hardware a user reported, and when.
 */
public class HardwareReport implements Serializable {
	private Long id;
	private User user;
	private String processor;
	private String graphicsCard;
	private String operatingSystem;
	private String memory;
	private Date reportDate;

	public HardwareReport() {
	}

	public HardwareReport(User user, String processor, String graphicsCard, String operatingSystem, String memory) {
		this.user = user;
		this.processor = processor;
		this.graphicsCard = graphicsCard;
		this.operatingSystem = operatingSystem;
		this.memory = memory;
		// The date is read from the clock when this constructor runs; the no-argument constructor
		// leaves it and every other field null.
		this.reportDate = new Date();
	}

	public Long getId() {
		return id;
	}

	private void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public String getProcessor() {
		return processor;
	}

	public String getGraphicsCard() {
		return graphicsCard;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public String getMemory() {
		return memory;
	}
}
