package nl.brabezo.cobra.restcontract.model;

import java.io.Serializable;

/**
 * Interface to mark objects / entities to be secured before returning to a
 * client.
 */
public interface Secured extends Serializable
{

}
