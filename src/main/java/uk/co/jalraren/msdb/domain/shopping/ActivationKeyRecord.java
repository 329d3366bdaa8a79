/*
 * Records one activation key as a bean: the key string, the user who bought it, the user who
 * activated it, and int values for plan, bundle and points. Apart from id, the fields have package
 * access, so classes in the shopping package can read and write them without the accessors.
 */
package uk.co.jalraren.msdb.domain.shopping;

import uk.co.jalraren.msdb.domain.user.User;

public class ActivationKeyRecord {
    private Long id;
    String key;
    User purchaser;
    User activator;
    /**
     * The ints default to 0 until set, so 0 cannot be told apart from a value never assigned.
     */
    int plan;
    int bundle;
    int points;

    public User getActivator() {
        return activator;
    }

    public void setActivator(User activator) {
        this.activator = activator;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public User getPurchaser() {
        return purchaser;
    }

    public void setPurchaser(User purchaser) {
        this.purchaser = purchaser;
    }

    public int getBundle() {
        return bundle;
    }

    public void setBundle(int bundle) {
        this.bundle = bundle;
    }

    public int getPlan() {
        return plan;
    }

    public void setPlan(int plan) {
        this.plan = plan;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
