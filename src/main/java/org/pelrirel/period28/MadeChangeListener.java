package org.pelrirel.period28;

/**
 * This interface is responsible for notifying an object when changes
 * have been made.
 */
public interface MadeChangeListener {

    /**
     * Notifies a listening object, that data based on user's actions have been changed
     * and require database to be updated.
     * @param eventId the id of the event being changed
     */
    void updateDB(int eventId);

}
