/*
 * Exercises the in-memory Trie: segmentation printed as word##pos##weight, single-word recall, the
 * recall report through log4j, cell collisions between words, matching through failure links,
 * reading word lists and main. The captureOut and created helpers are also used by FileTrieTest.
 */
package beldabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import directedgraph.Term;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrieTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * This interface lets lambdas and method references such as trie::outputTrieInfo throw checked
	 * exceptions.
	 */
	interface Action {
		void run() throws Exception;
	}

	/** What the action prints to System.out. */
	static String captureOut(Action action) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Encoding and decoding both use UTF-8, so Chinese output reads back the same whatever the
		// platform default charset is.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			action.run();
		} finally {
			// System.out is restored in finally, so a failing action cannot leave it redirected
			// for later tests.
			System.setOut(old);
		}
		return bytes.toString("UTF-8");
	}

	static Trie created(String[] words, int pos) {
		Trie trie = new Trie(words, pos);
		// create is called before the trie is segmented, queried or written.
		trie.create();
		return trie;
	}

	@Test
	public void segmentsWordsRunsAndSingleCharacters() throws Exception {
		Trie trie = created(new String[] { "北京", "北京市", "海淀区" }, TermPos.USER_START);
		// Text outside the dictionary gets its own pos per run: letters 2, digits 1, Chinese
		// numerals 3 and a lone character 0, while the longest match 北京市 beats 北京.
		assertEquals("[北京市##4##1.0, abc##2##1.0, 123##1##1.0, 三百##3##1.0, 的##0##1.0, 海淀区##4##1.0]",
				trie.segment("北京市abc123三百的海淀区").toString());
		assertTrue(captureOut(trie::outputTrieInfo).contains("term size = 3"));
	}

	@Test
	public void recallsWordsAndPrefixesThatAreWords() {
		Trie trie = created(new String[] { "北京市", "北京" }, TermPos.USER_START);
		assertTrue(trie.recall("北京市"));
		assertTrue(trie.recall("北京"));
		assertFalse(trie.recall("北"));
		// A word that runs past the end of every entry is not recalled.
		assertFalse(trie.recall("北京市长"));
	}

	@Test
	public void logsRecallReport() {
		Trie trie = created(new String[] { "北京市" }, TermPos.USER_START);
		StringWriter log = new StringWriter();
		Logger logger = Logger.getLogger("recall");
		// The %m%n pattern puts one message on each line, so the log reads exactly like the report
		// FileTrie prints.
		logger.addAppender(new WriterAppender(new PatternLayout("%m%n"), log));
		ArrayList<Term> terms = new ArrayList<Term>(Arrays.asList(new Term("北京市", 4), new Term("海淀", 4)));
		trie.recall(terms, logger);
		assertEquals("Lost [海淀]\nRecalled: 1\nLost: 1\nTerm size: 2\nRecall: 50.0%\n", log.toString());
	}

	@Test
	public void relocatesBranchWhenWordsShareCells() {
		// with base coefficient 1.0, 北京 takes the cell that 京北 needs, so 京's children move
		String[] words = { "京北", "京安市", "北京", "京安" };
		Trie trie = new Trie(words, 4, 1.0, 1.0);
		trie.create();
		for (String word : words) {
			assertTrue(word, trie.recall(word));
		}
		// 京北市 is rejected even though both 京北 and 京安市 are words.
		assertFalse(trie.recall("京北市"));
		assertEquals("[北##0##1.0, 京安市##4##1.0, 京北##4##1.0]", trie.segment("北京安市京北").toString());
	}

	@Test
	public void findsWordAfterPartialMatchThroughFailureLink() {
		Trie trie = created(new String[] { "北京大学", "京大" }, TermPos.USER_START);
		// Once 北京大 fails to go on to 北京大学 at 的, matching continues from 京 and finds 京大, leaving 北
		// on its own.
		assertEquals("[北##0##1.0, 京大##4##1.0, 的##0##1.0]", trie.segment("北京大的").toString());
	}

	@Test
	public void readsLines() throws Exception {
		File file = folder.newFile("words.txt");
		// Read returns one string per line and keeps the spaces inside a line.
		Files.write(file.toPath(), "a\nb c\n".getBytes());
		assertEquals(Arrays.asList("a", "b c"), Trie.read(file.getPath()));
	}

	@Test
	public void mainWritesTrieAndSegments() throws Exception {
		// Main writes into trie/ relative to the working directory, so the folder must exist
		// before it runs, and the test then reopens those files.
		new File("trie").mkdirs();
		String out = captureOut(() -> Trie.main(new String[0]));
		assertTrue(out, out.contains("[北京市##5##1.0, 海淀区##5##1.0, 房山村##5##1.0]"));
		FileTrie fileTrie = FileTrie.open("trie/Trie", "trie/Term");
		assertTrue(fileTrie.recall("北京大学"));
		fileTrie.close();
	}
}
