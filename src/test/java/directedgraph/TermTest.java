/*
 * Checks that Term.format parses word##pos##weight, with a missing pos read as 0 and a missing
 * weight as 1.0, and that terms with the same word hash alike.
 */
package directedgraph;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TermTest {
	@Test
	public void formatsAndParsesTermPosWeight() {
		assertEquals("北京##4##0.5", Term.format("北京##4##0.5").toString());
		assertEquals("北京##0##1.0", Term.format("北京").toString());
		assertEquals("北京##0##1.0", Term.format("北京##4").toString());
		// equal terms hash alike
		assertEquals(1, new HashSet<Term>(Arrays.asList(Term.format("北京##4##0.5"), Term.format("北京"))).size());
	}
}
