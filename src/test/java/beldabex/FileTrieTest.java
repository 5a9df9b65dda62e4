/*
 * Checks that a trie written to disk and reopened as a FileTrie behaves like the in-memory Trie:
 * the same segmentation, recall, happened-term listing, synonym expansion and end-of-query
 * category choice. Most tests write their dictionary into a JUnit temporary folder through the
 * written helpers and then open it from there. Printed reports are captured with
 * TrieTest.captureOut. The last test instead uses the dictionary that FileTrie.main loads by
 * itself.
 */
package beldabex;

import static beldabex.TrieTest.captureOut;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import directedgraph.Term;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTrieTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String path(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	/** Writes the trie to the temporary folder and opens it there. */
	private FileTrie written(Trie trie, boolean memory) throws Exception {
		// Both file names are fixed, so calling this twice in one test overwrites the same Trie
		// and Term files.
		trie.write(path("Trie"), path("Term"));
		return FileTrie.open(path("Trie"), path("Term"), memory);
	}

	private FileTrie written(String[] words, int pos) throws Exception {
		// This overload always opens with the memory flag set to true.
		return written(TrieTest.created(words, pos), true);
	}

	@Test
	public void segmentsLikeTheTrieWithStoredWeights() throws Exception {
		Trie trie = new Trie(new String[] { "北京市", "北京" }, TermPos.USER_START);
		trie.addTerm(new String[] { "海淀区" }, 5, 0.5);
		trie.create();
		String query = "北京市abc12三百的海淀区";
		ArrayList<Term> expected = trie.segment(query);
		// Both settings of the memory flag must give the same words and positions as the Trie the
		// files were written from.
		for (boolean memory : new boolean[] { true, false }) {
			FileTrie fileTrie = written(trie, memory);
			ArrayList<Term> terms = fileTrie.segment(query);
			fileTrie.close();
			assertEquals(expected.size(), terms.size());
			for (int i = 0; i < terms.size(); i++) {
				assertEquals(expected.get(i).term(), terms.get(i).term());
				assertEquals(expected.get(i).termPos(), terms.get(i).termPos());
			}
			// The last term keeps the pos 5 and weight 0.5 passed to addTerm, so stored weights
			// survive the round trip.
			assertEquals("海淀区##5##0.5", terms.get(terms.size() - 1).toString());
		}
		// With the four-argument open, a missing trie file surfaces as UncheckedIOException, while
		// the two-argument open in the next test throws the checked FileNotFoundException.
		assertThrows(UncheckedIOException.class, () -> FileTrie.open(path("None"), path("Term"), true));
	}

	@Test(expected = FileNotFoundException.class)
	public void openRefusesMissingFile() throws Exception {
		// The term file exists but the trie file was never written, so the failure can only come
		// from the trie path.
		File term = folder.newFile("Term");
		FileTrie.open(path("Trie"), term.getPath());
	}

	@Test
	public void recallsWordsAndPrintsReport() throws Exception {
		FileTrie fileTrie = written(new String[] { "北京市", "北京" }, TermPos.USER_START);
		assertTrue(fileTrie.recall("北京"));
		assertFalse(fileTrie.recall("北"));
		ArrayList<Term> terms = new ArrayList<Term>(Arrays.asList(new Term("北京市", 4), new Term("海淀", 4)));
		// One of the two terms is found, so the report lists 海淀 as lost and gives 1 / 2 = 50.0%.
		assertEquals("Lost [海淀]\nRecalled: 1\nLost: 1\nTerm size: 2\nRecall: 50.0%\n",
				captureOut(() -> fileTrie.recall(terms)));
	}

	@Test
	public void listsHappenedTermsWithOverlaps() throws Exception {
		FileTrie fileTrie = written(new String[] { "北京", "北京市", "京市", "海淀" }, TermPos.USER_START);
		// Overlapping entries are all listed, ordered by start and then by end, and 海淀 is left out
		// because it is not in the query.
		assertArrayEquals(new String[] { "北京", "北京市", "京市" }, fileTrie.getHappenedTerm("在北京市"));
	}

	@Test
	public void appendsSynonymsWhenIndexing() throws Exception {
		written(new String[] { "北京", "海淀", "朝阳" }, TermPos.USER_START);
		File synonyms = folder.newFolder("synonyms");
		// The expected output holds only 京城 and 燕京, so the three-field 海淀 line and the bare 朝阳
		// line add no synonyms here.
		Files.write(new File(synonyms, "syn.txt").toPath(),
				"北京\t京城\n北京\t燕京\n海淀\t甲\t乙\n朝阳\n".getBytes(Charset.forName("GBK")));
		FileTrie fileTrie = FileTrie.open(path("Trie"), path("Term"), synonyms.getPath(), false);
		// Punctuation is dropped, and with the flag set the synonyms follow the segmented words.
		assertEquals("北京 海淀 朝阳 京城 燕京", fileTrie.segmentToSpaceSplitString("北京，海淀《朝阳》", true));
		assertEquals("北京 海淀 朝阳", fileTrie.segmentToSpaceSplitString("北京，海淀《朝阳》", false));
		assertArrayEquals(new String[] { "北京", "海淀", "朝阳", "京城", "燕京" },
				fileTrie.segmentToStringArray("北京，海淀《朝阳》", true));
		fileTrie.close();
	}

	@Test
	public void prefersCategoryAtQueryEnd() throws Exception {
		Trie trie = new Trie(new String[] { "研究", "研究生" }, TermPos.USER_START);
		trie.addTerm(new String[] { "生命" }, 9, 1.05);
		trie.create();
		FileTrie fileTrie = written(trie, true);
		// With no category range set, the longer dictionary word 研究生 wins and 命 is left over as a
		// single character.
		assertEquals("[研究生##4##1.0, 命##0##1.0]", fileTrie.segment("研究生命").toString());
		fileTrie.setCategoryStart(9);
		fileTrie.setCategoryEnd(10);
		// Once the range covers pos 9, the split becomes 研究 plus 生命, and the category term is
		// reported with weight 0.9 instead of its stored 1.05.
		assertEquals("[研究##4##1.0, 生命##9##0.9]", fileTrie.segment("研究生命").toString());
		// a query under four characters is left alone
		assertEquals("[研##0##1.0, 生命##9##1.05]", fileTrie.segment("研生命").toString());
	}

	@Test
	public void filtersSpecialCharactersKeepingLength() {
		// Every special character becomes one space, so the 13 input characters give 13 output
		// characters.
		assertEquals("北京  海淀 a b   ", CharUtil.filterSpecilCharacter("北京（“海淀”a!b:、%"));
	}

	@Test
	public void mainSegmentsShippedTrie() throws Exception {
		assertEquals("[句容县##4##1.0, 葛村##4##1.0]\n", captureOut(() -> FileTrie.main(new String[0])));
	}
}
