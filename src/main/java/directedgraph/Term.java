/*
 * Holds a word with its type code and weight, with a text form "word##type##weight" that format
 * parses back. Equality and hashing use the word alone, so terms that differ only in type or
 * weight are equal. Ordering uses a Chinese-locale collator.
 */
package directedgraph;

import beldabex.TermPos;

import java.text.Collator;
import java.util.Locale;

public class Term implements Comparable<Object> {

	static final public double DEFAULT_WEIGHT = 1.0;

	static public Term format(String format) {
		String[] infos = format.split(TermPos.SEP);
		String term = infos[0];
		int pos = TermPos.DEFAULT;
		double weight = DEFAULT_WEIGHT;
		// Only exactly three fields set type and weight; e.g. "abc##5##2.0" gives type 5 and
		// weight 2.0, while "abc" keeps 0 and 1.0.
		if (infos.length == 3) {
			pos = Integer.valueOf(infos[1]);
			weight = Double.valueOf(infos[2]);
		}
		return new Term(term, pos, weight);
	}
	private String term;
	private int termPos;

	private double weight = DEFAULT_WEIGHT;

	public Term(String term, int termPos) {
		this.term = term;
		this.termPos = termPos;
	}

	public Term(String term, int termPos, double weight) {
		this.term = term;
		this.termPos = termPos;
		this.weight = weight;
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(term)).append(TermPos.SEP).append(termPos)
				.append(TermPos.SEP).append(weight).toString();
	}

	/**
	 * 提取词
	 */
	public String term() {
		return term;
	}

	/**
	 * 提取词位置
	 */
	public int termPos() {
		return termPos;
	}

	public void setPos(int termPos) {
		this.termPos = termPos;
	}

	/**
	 * 提取词权值
	 */
	public double weight() {
		return weight;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (anObject instanceof Term) {
			Term anotherTerm = (Term) anObject;
			return this.term.equals(anotherTerm.term);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return term.hashCode();
	}
	
	public int compareTo(Object anObject) {
			// A non-Term argument throws ClassCastException.
			Term anotherTerm = (Term) anObject;
			return Collator.getInstance(Locale.CHINA).compare(this.term,anotherTerm.term);
	}
}
