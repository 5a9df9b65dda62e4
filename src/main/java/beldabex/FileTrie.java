/*
 * Looks up words in a double-array trie stored as two files, one of fixed-size state cells and one
 * of per-state output lists; subclasses decide how cells and outputs are read. Segmentation runs
 * an Aho-Corasick pass over the input using walk and failure links, and turns every dictionary
 * match into a weighted edge of a directed graph whose nodes are the positions between characters.
 * The predecessor array from getShorstPath between 0 and the end picks the split. The string
 * outputs can then append synonyms from a map that only the synonym-path open fills. Each open
 * overload runs the subclass open before returning, so lookups work on the returned object.
 */
package beldabex;

import directedgraph.DirectedGraph;
import directedgraph.Edge;
import directedgraph.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class FileTrie {

	public final static String PATH = System.getProperty("user.dir");

	/**
	 * memory=true loads every cell at open; otherwise each lookup seeks in the files. A file that
	 * can't be opened or read throws UncheckedIOException.
	 */
	public static FileTrie open(String trieFile, String termFile, boolean memory) {
		FileTrie trie = null;
		if (!memory) {
			trie = new RandomAccessFileTrie(trieFile, termFile);
		} else {
			trie = new MemoryTrie(trieFile, termFile);
		}
		trie.open();
		return trie;
	}

	/**
	 * Opens like the three-argument form, then reads every file in the directory as GBK, with each
	 * line a tab-separated pair. A key seen twice keeps both values joined by "##", e.g. "a\tb"
	 * and "a\tc" give a→"b##c".
	 */
	public static FileTrie open(String trieFile, String termFile, String synonymouspath, boolean memory) {
		FileTrie trie = null;
		if (!memory) {
			trie = new RandomAccessFileTrie(trieFile, termFile);
		} else {
			trie = new MemoryTrie(trieFile, termFile);
		}
		trie.open();

		File synDir = new File(synonymouspath);
		// A path that is not a directory only prints a warning; listFiles then returns null and
		// the map stays empty.
		if (!synDir.isDirectory()) {
			System.out.println("你输入的不是一个文件夹，请检查路径是否有误！！");
		}
		HashMap<String, String> synMap = new HashMap<String, String>();
		File[] synFiles = synDir.listFiles();
		if (synFiles == null) {
			synFiles = new File[0];
		}
		for (File f : synFiles) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "gbk"))) {
				String line = "";
				while((line=in.readLine())!=null){
					String[] contents = line.split("\t");
					// Lines that don't split into exactly two fields are skipped.
					if(contents.length==2){
						if(synMap.containsKey(contents[0])){
							synMap.put(contents[0], synMap.get(contents[0])+"##"+contents[1]);
						}else{
							synMap.put(contents[0], contents[1]);
						}
					}
				}
			} catch (Exception e) {
				// A file that fails to read is reported and skipped, and the pairs already read
				// from it stay in the map.
				e.printStackTrace();
			}
		}
		trie.synonymousMap = synMap;
		return trie;
	}

	/**
	 * Checks that both files exist and throws FileNotFoundException otherwise; it always uses the
	 * seeking reader and sets no synonym map.
	 */
	public static FileTrie open(String trieFile, String termFile) throws FileNotFoundException {
		if (!new File(trieFile).exists() || !new File(termFile).exists()) {
			throw new FileNotFoundException();
		}
		return open(trieFile, termFile, false);
	}// end method open

	protected abstract void open();

	public abstract void close();

	protected abstract FileCell readCell(int index) throws IOException;

	protected abstract ArrayList<FileTerm> readOutput(FileCell cell) throws IOException;

	/**
	 * Double-array transition: the child for a character sits at |base| + charID and counts only
	 * if its check holds the current cell's index. The one-element array lets the caller see the
	 * moved cell, which stays unchanged on failure. The absolute value is taken because leaf cells
	 * store a negative base.
	 */
	private boolean walk(FileCell[] curCell, char in) throws IOException {
		int next = Math.abs(curCell[0].base) + Trie.charID(in);
		FileCell nextCell = readCell(next);
		// An index past the end of the cells means there is no such transition.
		if (nextCell == null) {
			return false;
		}
		if (nextCell.check == curCell[0].index) {
			curCell[0] = nextCell;
			return true;
		} else {
			// Out edge switch check fails
			return false;
		}
	}

	/**
	 * <p>
	 * Recall given term.
	 * </p>
	 * <p>
	 * Note: trie can't use this method recall several matches
	 * </p>
	 * 
	 * @param term
	 *            word to recall
	 */
	public boolean recall(String term) throws IOException {
		// True only if every character has a transition and the cell finally reached has a
		// negative base.
		FileCell[] curCell = new FileCell[1];
		curCell[0] = readCell(Trie.trieRoot());

		for (int i = 0; i != term.length(); i++) {
			boolean isNext = this.walk(curCell, term.charAt(i));
			if (!isNext) {
				return false;
			}
		}

		if (curCell[0].base < 0) { // leaf node
			return true;
		} else {
			return false;
		}
	}

	public void recall(ArrayList<Term> terms) throws Exception {
		// Prints each lost term and the totals; an empty list divides zero by zero and prints a
		// NaN recall.
		int recalledCount = 0;
		int lostCount = 0;

		for (int i = 0; i < terms.size(); i++) {
			String key = terms.get(i).term();
			boolean recalled = recall(key);
			if (!recalled) {
				System.out.println("Lost [" + key + "]");
				lostCount++;
			} else {
				recalledCount++;
			}
		}
		int sum = recalledCount + lostCount;

		System.out.println("Recalled: " + recalledCount);
		System.out.println("Lost: " + lostCount);
		System.out.println("Term size: " + sum);
		System.out.println("Recall: " + (100.0 * recalledCount / sum) + "%");
	}

	private DirectedGraph acMatch(String str) throws IOException {
		FileCell[] curCell = new FileCell[1];
		curCell[0] = readCell(Trie.trieRoot());

		// One node per position, 0 to length. Each character first gets a default single-character
		// edge, so a path from 0 to the end always exists.
		DirectedGraph graph = new DirectedGraph(str.length() + 1);
		// Trie.isLetterOrNumber updates these holders through their val fields and is also handed
		// the graph.
		Trie.Int lorm = new Trie.Int(TermPos.DEFAULT);
		Trie.Int len = new Trie.Int(0);
		for (int i = 0; i < str.length(); i++) {
			graph.addEdge(i, i + 1, Term.DEFAULT_WEIGHT, TermPos.DEFAULT);

			int id = Trie.charID(str.charAt(i));
			Trie.isLetterOrNumber(id, lorm, len, i, graph);

			// At the last character, a pending run of len characters gets an edge ending at the
			// string end, typed by lorm; e.g. length 6 with len 3 adds edge 3→6.
			if (i == str.length() - 1 && len.val > 0) {
				graph.addEdge(i - len.val + 1, i + 1, Term.DEFAULT_WEIGHT, lorm.val);
			}

			// Follows failure links until a transition on this character succeeds or the root is
			// reached. If even the root has no transition, the state stays at the root.
			while (!this.walk(curCell, str.charAt(i)) && curCell[0].index != Trie.trieRoot()) {
				int failure = curCell[0].failure;
				curCell[0] = readCell(failure);
			}

			// Each output is a dictionary word ending at character i. A one-character word only
			// retypes the existing default edge, while a longer one adds an edge with its own
			// weight; e.g. termLength 3 at i=4 spans 2→5.
			ArrayList<FileTerm> ftList = readOutput(curCell[0]);
			for (int index = 0; index < ftList.size(); index++) {
				FileTerm ft = ftList.get(index);
				if (ft.termLength == 1) {
					graph.getEdge(i, i + 1).type = ft.termPos;
				} else {
					graph.addEdge(i + 1 - ft.termLength, i + 1, ft.termWeight, ft.termPos);
				}
			}
		}

		// edges of the category range ending at the last characters get a lower weight
		for (int i = str.length() < 4 ? Integer.MAX_VALUE : str.length() - 3; i < str
				.length(); i++)
		{
			// For strings of four or more characters this checks the edges into the end from the
			// three previous positions, e.g. length 5 checks 2→5, 3→5 and 4→5. Shorter strings
			// start at MAX_VALUE, so the loop doesn't run.
			Edge e = graph.getEdge(i, str.length());
			// The range is half-open, [categoryStart, categoryEnd); with both still -1 it is empty
			// and no weight changes.
			if (e != null && e.type >= categoryStart && e.type < categoryEnd) {
				e.weight = 0.9;
			}
		}

		return graph;
	}// end method acMatch

	public ArrayList<Term> segment(String str) throws Exception {
		DirectedGraph graph = acMatch(str);
		return segment(str, graph);
	}// end method segment

	/**
	 * Walks back from position n through the predecessor array until it reaches a negative entry,
	 * so paths holds the cut positions from the end down to 0. Reading it backwards gives the
	 * terms in order; e.g. paths [5,3,0] gives substrings 0–3 and 3–5, each typed and weighted by
	 * its graph edge.
	 */
	protected ArrayList<Term> segment(String str, DirectedGraph graph) {
		int n = str.length();
		int[] prev = graph.getShorstPath(0, n);
		ArrayList<Trie.Int> paths = new ArrayList<Trie.Int>();
		while (n >= 0) {
			paths.add(new Trie.Int(n));
			n = prev[n];
		}

		ArrayList<Term> terms = new ArrayList<Term>();
		for (int i = paths.size() - 1; i > 0; i--) {
			Trie.Int begin = paths.get(i);
			Trie.Int end = paths.get(i - 1);

			Edge edge = graph.getEdge(begin.val, end.val);
			String term = str.substring(begin.val, end.val);
			terms.add(new Term(term, edge.type, edge.weight));
		}

		return terms;
	}// end method segment

	/**
	 * 返回词库中出现的词
	 * 
	 */
	public String[] getHappenedTerm(String str) {
		try {
			DirectedGraph graph = acMatch(str);
			return graph.getHappenedTerm(str);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Returns the terms separated by spaces, with synonyms appended when isIndex is set
	 */
	public String segmentToSpaceSplitString(String str, boolean isIndex) throws Exception {
		// Special characters become spaces, and a term that is exactly one space is dropped when
		// the output is built.
		str = CharUtil.filterSpecilCharacter(str);
		DirectedGraph graph = acMatch(str);
		return segmentToSpaceSplitString(str, isIndex, graph);
	}

	/**
	 * Terms are joined by single spaces, skipping any term that is exactly one space. With isIndex
	 * set, each term's synonyms, split on "##", follow after all terms; e.g. terms a, b with
	 * b→"c##d" give "a b c d".
	 */
	protected String segmentToSpaceSplitString(String str, boolean isIndex, DirectedGraph graph) {
		int n = str.length();
		int[] prev = graph.getShorstPath(0, n);
		ArrayList<Trie.Int> paths = new ArrayList<Trie.Int>();
		while (n >= 0) {
			paths.add(new Trie.Int(n));
			n = prev[n];
		}
		StringBuffer result = new StringBuffer();
		StringBuffer suffix = new StringBuffer();

		for (int i = paths.size() - 1; i > 0; i--) {
			Trie.Int begin = paths.get(i);
			Trie.Int end = paths.get(i - 1);
			String term = str.substring(begin.val, end.val);
			if (!term.equals(" ")) {
				result.append(term).append(" ");

				if (isIndex && synonymousMap.containsKey(term)) {
					String[] synContents = synonymousMap.get(term).split("##");
					// 只有一个同义词时
					if (synContents.length == 1) {
						suffix.append(synContents[0]).append(" ");
					} else {
						for (String syn : synContents) {
							suffix.append(syn).append(" ");
						}
					}
				}
			}

		}

		result.append(suffix);
		return result.toString().trim();
	}

	/**
	 * Return split result
	 */
	public String[] segmentToStringArray(String str, boolean isIndex) throws Exception {
		str = CharUtil.filterSpecilCharacter(str);//               过滤特殊符号
		DirectedGraph graph = acMatch(str);
		return segmentToStringArray(str, isIndex, graph);
	}// end method segmentToStringArray

	
	/**
	 * Same path walk as the space-joined form, returning the terms and then all their synonyms as
	 * separate entries.
	 */
	protected String[] segmentToStringArray(String str, boolean isIndex, DirectedGraph graph) {
		int n = str.length();
		int[] prev = graph.getShorstPath(0, n);

		ArrayList<Trie.Int> paths = new ArrayList<Trie.Int>();
		while (n >= 0) {
			paths.add(new Trie.Int(n));
			n = prev[n];
		}

		ArrayList<String> results = new ArrayList<String>(paths.size() - 1);
		ArrayList<String> suffix = new ArrayList<>();
		for (int i = paths.size() - 1; i > 0; i--) {
			
			Trie.Int begin = paths.get(i);
			Trie.Int end = paths.get(i - 1);
			String term = str.substring(begin.val, end.val);
			if (!term.equals(" ")) {
				results.add(term);
				if (isIndex && synonymousMap.containsKey(term)) {
					String[] synContents = synonymousMap.get(term).split("##");
					// 只有一个同义词时
					if (synContents.length == 1) {
						suffix.add(synContents[0]);
					} else {
						for (String syn : synContents) {
							suffix.add(syn);
						}
					}
				}
			}
		}
		results.addAll(suffix);

		return results.toArray(new String[results.size()]);
	}// end method segmentToStringArray

	/**
	 * Half-open range of type codes used by acMatch's lowering of end-of-string edge weights.
	 */
	private int categoryStart = -1, categoryEnd = -1;

	public void setCategoryStart(int start) {
		categoryStart = start;
	}// end method setCategoryStart

	public void setCategoryEnd(int end) {
		categoryEnd = end;
	}// end method setCategoryEnd

	/**
	 * One fixed-size block of the trie file, decoded as five big-endian ints: base, check,
	 * failure, and the offset and byte length of its output list in the term file.
	 */
	static final class FileCell {
		static int BLOCK_SIZE = Trie.STATE_SIZE * Trie.INT_SIZE;

		int base;
		int check;
		int failure;
		int outputOffset;
		int outputLength;

		/**
		 * The cell's position in the trie file; a child cell stores it in its check field.
		 */
		int index;

		/**
		 * Big-endian: bytes 00 00 01 02 give 258.
		 */
		public static int readInt(byte[] bytes, int offset) throws IOException {
			int b0 = bytes[0 + offset] & 0xFF;
			int b1 = bytes[1 + offset] & 0xFF;
			int b2 = bytes[2 + offset] & 0xFF;
			int b3 = bytes[3 + offset] & 0xFF;
			return (b0 << 24) + (b1 << 16) + (b2 << 8) + (b3 << 0);
		}

		FileCell(int index) {
			this.index = index;
		}

		FileCell(int index, byte[] bytes) {
			this.index = index;
			try {
				base = readInt(bytes, 0);
				check = readInt(bytes, 4);
				failure = readInt(bytes, 8);
				outputOffset = readInt(bytes, 12);
				outputLength = readInt(bytes, 16);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}// end method FileCell
	}

	/**
	 * One dictionary entry ending at a state, holding its length in characters, its type code and
	 * its edge weight.
	 */
	static final class FileTerm {
		int termLength;
		int termPos;
		double termWeight;

		FileTerm(int termLength, int termPos, double termWeight) {
			this.termLength = termLength;
			this.termPos = termPos;
			this.termWeight = termWeight;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(termLength);
			buffer.append("(").append(termPos);
			buffer.append(",").append(termWeight).append(")");

			return buffer.toString();
		}
	}
	private HashMap<String, String> synonymousMap;

	public static void main(String[] args) {
		try {
			String trieFile = "queryanalysetrie/Trie";
			String termFile = "queryanalysetrie/Term";
			// Demo that segments a sample string using the seeking reader and relative file paths.
			FileTrie fileTrie = FileTrie.open(trieFile, termFile, false);
			ArrayList<Term> terms = fileTrie.segment("句容县葛村");
			System.out.println(terms.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
