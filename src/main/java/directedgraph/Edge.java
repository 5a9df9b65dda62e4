/*
 * A graph edge's term type and weight, both changed after creation.
 */
package directedgraph;

public class Edge {
	public int type;
	public double weight;

	public Edge(double weight, int type) {
		this.weight = weight;
		this.type = type;
	}
}
