package directedgraph;

import beldabex.TermPos;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Segmentation lattice of a string: node i is the gap before character i, and an edge from i to j
 * stands for the substring i..j.
 */
public class DirectedGraph {
	private ArrayList<TreeMap<Integer, Edge>> edges;

	public DirectedGraph(int size) {
		edges = new ArrayList<TreeMap<Integer, Edge>>(size);
		for (int i = 0; i < size; i++) {
			edges.add(new TreeMap<Integer, Edge>());
		}
	}

	/**
	 * A later edge between the same two nodes replaces the earlier one.
	 */
	public void addEdge(int from, int to, double weight, int type) {
		edges.get(from).put(to, new Edge(weight, type));
	}

	public Edge getEdge(int from, int to) {
		return edges.get(from).get(to);
	}

	/**
	 * Lowest-weight path from from to to. Returns each node's predecessor on it, -1 for from and
	 * for nodes not reached.
	 */
	public int[] getShorstPath(int from, int to) {
		double[] dist = new double[edges.size()];
		int[] prev = new int[edges.size()];
		for (int i = 0; i < dist.length; i++) {
			dist[i] = Double.MAX_VALUE;
			prev[i] = -1;
		}
		dist[from] = 0;
		// every edge goes forward, so the nodes in order are a topological order
		for (int i = from; i < to; i++) {
			if (dist[i] == Double.MAX_VALUE) {
				continue;
			}
			for (Map.Entry<Integer, Edge> e : edges.get(i).headMap(to, true).entrySet()) {
				int j = e.getKey();
				if (dist[i] + e.getValue().weight < dist[j]) {
					dist[j] = dist[i] + e.getValue().weight;
					prev[j] = i;
				}
			}
		}
		return prev;
	}

	/**
	 * 返回词库中出现的词: the substrings of the edges with a user pos, ordered by start, then end.
	 */
	public String[] getHappenedTerm(String str) {
		ArrayList<String> terms = new ArrayList<String>();
		for (int i = 0; i < edges.size(); i++) {
			for (Map.Entry<Integer, Edge> e : edges.get(i).entrySet()) {
				if (e.getValue().type >= TermPos.USER_START) {
					terms.add(str.substring(i, e.getKey()));
				}
			}
		}
		return terms.toArray(new String[terms.size()]);
	}
}
