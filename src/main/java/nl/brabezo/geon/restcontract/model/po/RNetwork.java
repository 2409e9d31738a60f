/*
 * Holds a graph as lists of RNetworkNode and RNetworkEdge plus two lists of strings, enter and
 * exit. Nothing here links those strings to the nodes or checks edges against the node list.
 */
package nl.brabezo.geon.restcontract.model.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RNetwork implements Serializable {

  private static final long serialVersionUID = 1L;

  private List<RNetworkNode> nodes;

  private List<RNetworkEdge> edges;

  private List<String> enter;

  private List<String> exit;

  /**
   * Starts all four lists empty, so the getters return empty lists rather than null unless a
   * setter was given null.
   */
  public RNetwork() {
    this.nodes = new ArrayList<RNetworkNode>();
    this.edges = new ArrayList<RNetworkEdge>();
    this.enter = new ArrayList<String>();
    this.exit = new ArrayList<String>();
  }

  public List<RNetworkNode> getNodes() {
    return nodes;
  }

  public void setNodes(List<RNetworkNode> nodes) {
    this.nodes = nodes;
  }

  public List<RNetworkEdge> getEdges() {
    return edges;
  }

  public void setEdges(List<RNetworkEdge> edges) {
    this.edges = edges;
  }

  public List<String> getEnter() {
    return enter;
  }

  public void setEnter(List<String> enter) {
    this.enter = enter;
  }

  public List<String> getExit() {
    return exit;
  }

  public void setExit(List<String> exit) {
    this.exit = exit;
  }

}
