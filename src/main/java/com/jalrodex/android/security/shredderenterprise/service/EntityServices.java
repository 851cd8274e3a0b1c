package com.jalrodex.android.security.shredderenterprise.service;

import com.garralia.ormdroid.Entity;

/**
 * Interface for all the Services for the Entities
 * which are using in app. Every service has to be
 * implemented using these functionalities
 *
 */
public interface EntityServices {

    /**
     * Method to add or update the {@link com.garralia.ormdroid.Entity} entity object received
     * @param entity
     * @return primary key of the entity
     */
    public long addOrUpdate(Entity entity);

    /**
     * Method to delete the records matching the received criteria
     * @param criteria
     * @param cases
     * @return Deletion result
     */
    public boolean delete(String criteria,String cases);

    /**
     * Method to delete all the locally present record by the entity object received
     * @return
     */
    public boolean deleteAll();

    /**
     * Method to get any entity by matching its field reference in
     * <code>criteria </code> with <code>cases</code>
     * @param criteria
     * @param cases
     * @return
     */
    public Entity get(String criteria, String cases);

    /**
     * Unlike the overload below, this one takes no criteria.
     */
    public boolean isLocallyPresent();

    public boolean isLocallyPresent(String criteria,String cases);

    /**
     * Flag to allow updating of data if already present
     * @return
     */
    public boolean isRefreshRequested();


    /**
     * Ways of combining several conditions. The methods above take cases as a plain String, not as
     * this type.
     */
    public enum CASE{
        AND,
        OR
    }
}
