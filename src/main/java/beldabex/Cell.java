/*
 * Holds one trie state's base, check and failure values and its outputs; clone gives its own
 * output list (the elements stay shared), and mergeOuput appends another cell's outputs.
 */
package beldabex;

import java.util.ArrayList;

public class Cell {
	int base;
	int check;
	int failure;
	ArrayList<Trie.Int> output;

	Cell(int base, int check, int failure) {
		this.base = base;
		this.check = check;
		this.failure = failure;

		this.output = new ArrayList<>();
	}

	public void mergeOuput(Cell other) {
		for (int i = 0; i < other.output.size(); i++) {
			Trie.Int o = other.output.get(i);
			this.output.add(o);
		}
	}

	@Override
	public Object clone() {
		Cell cell = new Cell(base, check, failure);
		cell.output = (ArrayList<Trie.Int>) this.output.clone();
		return cell;
	}
}
