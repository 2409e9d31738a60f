/*
 * Serializable class with no fields; it holds no node references here.
 */
package nl.brabezo.geon.restcontract.model.po;

import java.io.Serializable;

/**
 * An edge between two nodes of an RNetwork graph.
 */
public class RNetworkEdge implements Serializable {

  private static final long serialVersionUID = 1L;

}
