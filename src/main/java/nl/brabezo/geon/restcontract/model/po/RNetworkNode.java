/*
 * Serializable class with no fields or methods of its own.
 */
package nl.brabezo.geon.restcontract.model.po;

import java.io.Serializable;

/**
 * A node of an RNetwork graph.
 */
public class RNetworkNode implements Serializable {

  private static final long serialVersionUID = 1L;

}
