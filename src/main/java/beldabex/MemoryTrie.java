/*
 * Reads the whole trie file, and every cell's output list, into lists at open. After that, lookups
 * are plain list reads indexed by cell position, and close has nothing to release.
 */
package beldabex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MemoryTrie extends FileTrie {
	ArrayList<FileCell> cells = null;
	ArrayList<ArrayList<FileTerm>> terms = null;
	private String termFile;
	private String trieFile;

	public MemoryTrie(String trieFile, String termFile) {
		this.trieFile = trieFile;
		this.termFile = termFile;
	}

	@Override
	protected void open() {
		try (RandomAccessFile termRAF = new RandomAccessFile(this.termFile, "r");
				RandomAccessFile trieRAF = new RandomAccessFile(this.trieFile, "r")) {

			// Integer division drops a trailing partial block; with blocks of B bytes, a file of
			// 5B+3 bytes gives 5 cells.
			int cellSize = (int) (trieRAF.length() / FileCell.BLOCK_SIZE);
			cells = new ArrayList<FileCell>(cellSize);
			// terms stays parallel to cells, so a cell's outputs sit at the cell's own index.
			terms = new ArrayList<ArrayList<FileTerm>>(cellSize);
			for (int i = 0; i < cellSize; i++) {
				FileCell cell = readCell(trieRAF, i);
				cells.add(cell);

				ArrayList<FileTerm> cellTerms = readOutput(termRAF, cell);
				terms.add(cellTerms);
			}
		} catch (IOException e) {
			// A missing or unreadable file fails the open instead of leaving cells empty.
			throw new UncheckedIOException(e);
		}
	}// end method open

	private FileCell readCell(RandomAccessFile trieRAF, int index) throws IOException {
		byte[] bytes = new byte[FileCell.BLOCK_SIZE];
		trieRAF.seek(index * FileCell.BLOCK_SIZE);
		trieRAF.read(bytes);

		return new FileCell(index, bytes);
	}

	/**
	 * Record layout, big-endian as ByteBuffer defaults: an int count, then for each term an int
	 * length, an int type and a double weight. An outputLength of zero or less gives an empty
	 * list.
	 */
	protected ArrayList<FileTerm> readOutput(RandomAccessFile termRAF, FileCell cell) throws IOException {
		ArrayList<FileTerm> ftList = new ArrayList<FileTerm>();
		if (cell.outputLength > 0) {
			byte[] outputBytes = new byte[cell.outputLength];
			termRAF.seek(cell.outputOffset);
			termRAF.read(outputBytes);

			ByteBuffer byteBuffer = ByteBuffer.wrap(outputBytes);
			int termCount = byteBuffer.getInt();
			int termLength, termPos;
			double termWeight;
			for (int i = 0; i < termCount; i++) {
				termLength = byteBuffer.getInt();
				termPos = byteBuffer.getInt();
				termWeight = byteBuffer.getDouble();

				ftList.add(new FileTerm(termLength, termPos, termWeight));
			}
		}
		return ftList;
	}

	@Override
	public void close() {

	}

	@Override
	protected FileCell readCell(int index) throws IOException {
		// Indexes past the last cell mean no transition, matching the seeking reader's end-of-file
		// check.
		if (index >= cells.size()) {
			return null;
		}
		return cells.get(index);
	}

	@Override
	protected ArrayList<FileTerm> readOutput(FileCell cell) throws IOException {
		return terms.get(cell.index);
	}
}
