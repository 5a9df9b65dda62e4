package beldabex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Reads each cell and output block from disk on every lookup. Both files stay open until close.
 */
public class RandomAccessFileTrie extends FileTrie {

	public static final int BUFFER_SIZE = 1024;
	private RandomAccessFile trieRAF = null;
	private RandomAccessFile termRAF = null;
	private String termFile;
	private String trieFile;
	public static final String PATH = System.getProperty("user.dir");

	public RandomAccessFileTrie(String trieFile, String termFile) {
		this.trieFile = trieFile;
		this.termFile = termFile;
	}

	@Override
	protected void open() {
		// A missing file fails the open, and a file already opened is closed again.
		try {
			termRAF = new RandomAccessFile(termFile, "r");
			trieRAF = new RandomAccessFile(trieFile, "r");
		} catch (FileNotFoundException e) {
			close();
			throw new UncheckedIOException(e);
		}
	}

	@Override
	protected FileCell readCell(int index) throws IOException {
		// a cell is only valid when its whole block lies inside the file
		if ((long) (index + 1) * FileCell.BLOCK_SIZE > this.trieRAF.length()) {
			return null;
		}
		byte[] bytes = new byte[FileCell.BLOCK_SIZE];
		
		// Cell i starts at byte i*20, so cell 3 starts at byte 60.
		trieRAF.seek(index * FileCell.BLOCK_SIZE);
		trieRAF.read(bytes);
		return new FileCell(index, bytes);
	}

	@Override
	protected ArrayList<FileTerm> readOutput(FileCell cell) throws IOException {
		ArrayList<FileTerm> ftList = new ArrayList<FileTerm>();
		if (cell.outputLength > 0) {
			byte[] outputBytes = new byte[cell.outputLength];
			this.termRAF.seek(cell.outputOffset);
			this.termRAF.read(outputBytes);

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
		try (RandomAccessFile term = this.termRAF; RandomAccessFile trie = this.trieRAF) {
			// both are closed, trie first, even when one is null or fails
		} catch (IOException e) {
			e.printStackTrace();
		}
	}// end method close
}
