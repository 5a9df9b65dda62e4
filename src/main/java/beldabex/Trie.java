/*
 * Builds a double-array trie over a list of terms, adds Aho-Corasick failure links, and uses the
 * result to segment text or to save itself to disk. Terms are gathered through the constructors or
 * addTerm. create then sorts them, inserts each one into the cells list, and fills the failure
 * links breadth-first. In the cells list, a state's children sit at |base| + charID and name their
 * parent in check, and a negative base marks the end of a term. segment runs the automaton over a
 * string and adds DirectedGraph edges for single characters, letter/digit runs and dictionary
 * matches, then reads the terms off the shortest path. write stores the cells and each cell's
 * output terms in two binary files.
 */
package beldabex;

import directedgraph.DirectedGraph;
import directedgraph.Edge;
import directedgraph.Term;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;

import sun.misc.Queue;

public final class Trie
{
	/**
	 * Mutable int holder, so that walk and isLetterOrNumber can update a state or counter that
	 * lives in the caller's object.
	 */
	final static class Int
	{
		int val;
		Int(int i){val = i;}
		Int(){}
		public Object clone(){return new Int(val);}
	}
	private static final int ASCII_MAX       = 128;
	private static final int TRIE_ROOT       = 1;
	public static final double DEFAULT_BASE_COE = 1.05;
	public static final int GB2312_HIGH_MIN  = 129;
	public static final int GB2312_HIGH_MAX  = 254;
	public static final int GB2312_LOW_MIN   = 64;
	public static final int GB2312_LOW_MAX   = 254;
	public static final int INT_SIZE         = 4; // Integer
	public static final int STATE_SIZE       = 5; // Int
	public static final int BUFFER_SIZE      = 1024;
	/**
	 * Largest id charID can return: 128 + 125 * 191 + 190 = 24193, so child scans over 1..ID_MAX
	 * cover every encodable character.
	 */
	public static final int ID_MAX           = 24193;
	private static char[] NUMBER_CHARACTER = {
		(char)0x96F6, //零
		(char)0x4E00, //一
		(char)0x4E8C, //二
		(char)0x4E09, //三
		(char)0x56DB, //四
		(char)0x4E94, //五
		(char)0x516D, //六
		(char)0x4E03, //七
		(char)0x516B, //八
		(char)0x4E5D, //九
		(char)0x5341, //十
		(char)0x767E, //百
		(char)0x5343, //千
		(char)0x4E07, //万
		(char)0x4EBF  //亿
	};
	/**
	 * Holds the charIDs of the numeral characters, filled by the static block so that charType can
	 * compare ids directly; if an exception is thrown, that slot is left at 0.
	 */
	private static int[]  CH_NUMBER        = new int[NUMBER_CHARACTER.length];

	static
	{
		for (int i = 0; i < CH_NUMBER.length; i++)
		{
			try
			{
				CH_NUMBER[i] = charID(NUMBER_CHARACTER[i]);
			}
			catch(Exception e)
			{
				CH_NUMBER[i] = 0;
			}
		}
	}

	public		void				outputTrieInfo()
	{
		System.out.println("cell size = " + cells.size());
		System.out.println("term size = " + termList.size());
	}


	/**
	 * Returns the internal list itself, so any change the caller makes alters the trie's terms.
	 */
	public ArrayList<Term>	termList(){return termList;}
	public ArrayList<Cell>	cells(){return cells;}
	/**
	 * Divisor that turns a new child's position into its starting base in insertBranch.
	 */
	private double			baseCoe      = DEFAULT_BASE_COE;
	private ArrayList<Cell> cells        = new ArrayList<Cell>();
	/**
	 * Cell outputs hold indexes into this list, so the list must not be reordered after create.
	 */
	private ArrayList<Term> termList     = new ArrayList<Term>();
	public  static int		trieRoot(){return TRIE_ROOT;};

	/**
	 * Maps a character to a dense id from its GBK bytes. One byte gives the byte value, so 'A'
	 * gives 65. Two bytes with lead 129..254 and trail 64..254 give 128 + (lead - 129) * 191 +
	 * (trail - 64), so lead 129 with trail 64 gives 128. Anything else, including a failed
	 * encoding, gives -1.
	 */
	public static int charID(char ch)
	{//支持汉字，字母和数字
		String s = String.valueOf(ch);
		byte[] arrGBK = {};
		try
		{
			arrGBK = s.getBytes("GBK");//区位码
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		int nCode = -1;
		if (arrGBK.length == 1) //ASCII码，一个字节的
		{
			// Adding 0x100 and taking the remainder turns the signed Java byte into 0..255.
			nCode = ((0x100 + arrGBK[0]) % 0x100); //返回无符值
		}
		else if (arrGBK.length == 2)//国标码，两个字节的
		{
			int ch0 = ((0x100 + arrGBK[0]) % 0x100);
			int ch1 = ((0x100 + arrGBK[1]) % 0x100);

			if (ch0 < GB2312_HIGH_MIN || ch0 > GB2312_HIGH_MAX || ch1 < GB2312_LOW_MIN || ch1 > GB2312_LOW_MAX)
			{
				nCode = -1;
			}
			else
			{
				nCode  = ASCII_MAX + (ch0 - GB2312_HIGH_MIN) * (GB2312_LOW_MAX + 1 - GB2312_LOW_MIN) + (ch1 - GB2312_LOW_MIN);
			}
		}

		return nCode;
	}

	public Trie()
	{
	}

	public Trie(String[] termList, int pos)
	{
		this(termList, pos, Term.DEFAULT_WEIGHT, DEFAULT_BASE_COE);
	}

	public Trie(String[] termList, int pos, double weight, double baseCoe)
	{
		this.baseCoe = baseCoe;
		for (int i = 0; i < termList.length; i++)
		{
			this.termList.add(new Term(termList[i], pos, weight));
		}
	}

	public Trie(ArrayList<Term> termList)
	{
		this(termList, DEFAULT_BASE_COE);
	}

	public Trie(ArrayList<Term> termList, double baseCoe)
	{
		this.baseCoe = baseCoe;
		// The caller's list is kept as is, so create sorts that same list in place.
		this.termList = termList;
	}

	public void addTerm(ArrayList<Term> termList)
	{
		this.termList.addAll(termList);
	}

	public void addTerm(String[] termList, int pos)
	{
		this.addTerm(termList, pos, Term.DEFAULT_WEIGHT);
	}

	public void addTerm(String[] termList, int pos, double weight)
	{
		for (int i = 0; i < termList.length; i++)
		{
			this.termList.add(new Term(termList[i], pos, weight));
		}
	}

	/**
	 * 构建Trie树
	 */
	public		void				create()
	{
		// Sorting comes first because each output records a term's index, and that index must
		// match the term's final place in termList. create must run before recall, segment or
		// write.
		Collections.sort(termList);
		init();                 //初始化TRIE_ROOT，BASE_ROOT
		insertTerms();          //生成Trie树，每个节点表示一个汉字
		try
		{
			acFailure();            //设定AC failure跳转
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * base[0], check[0]永远不用
	 */
	private		void				init()
	{
		// Adds placeholder cells below TRIE_ROOT so that the root cell lands at index TRIE_ROOT.
		for (int i = 0; i != TRIE_ROOT; i++)
		{
			cells.add(new Cell(0, 0, TRIE_ROOT));
		}
		cells.add(new Cell(TRIE_ROOT, 0, TRIE_ROOT));
	}

	/**
	 * 增加TRIE|CHECK的存储大小
	 * @param to
	 */
	private		void				extend(int to)
	{
		while (cells.size() <= to)
		{
			cells.add(new Cell(0, 0, TRIE_ROOT));
		}
	}

	private		void				setBase(int index, int base)
	{
		cells.get(index).base = base;
	}


	private		void				setCheck(int index, int check)
	{
		cells.get(index).check = check;
	}

	private		void				setValue(int index, int base, int check)
	{
		setBase(index, base);
		setCheck(index, check);
	}

	/**
	 * Next = |Base[State]| + ID
	 * @param index
	 * @param id
	 * @return
	 */
	private		int 				getNext(int index, int id)
	{
		// The absolute value is used because a negative base only flags a term end; the children
		// are laid out the same way.
		int base = getBase(index);

		return Math.abs(base) + id;
	}

	private		int					getBase(int index)
	{
		// An index past the end reads as 0, so probes beyond the array count as free and never
		// match a parent, and the array is not grown.
		int base = 0;
		if (index < cells.size())
		{
			base = cells.get(index).base;
		}

		return base;
	}

	private		int					getCheck(int index)
	{
		int check = 0;
		if (index < cells.size())
		{
			check = cells.get(index).check;
		}

		return check;
	}

	/**
	 * 转移，尝试看Base + ID是否存在
	 * @param index
	 * @param id
	 * @return Whether I can make it?
	 */
	private		boolean				walk(int index, int id)
	{
		// A transition exists only when the cell at |base| + id names this state as its parent in
		// check.
		int next = getNext(index, id);
		int check = getCheck(next);

		if (check == index)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private		boolean				walk(Int Index, char in)
	{
		return walk(Index, charID(in));
	}

	/**
	 * On success this moves Index to the child, so a caller can walk a string one step at a time;
	 * on failure Index is left unchanged.
	 */
	private		boolean				walk(Int Index, int id)
	{
		int next = getNext(Index.val, id);
		int check = getCheck(next);
		if(check == Index.val)
		{
			Index.val = next;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 判断单词是否存在
	 * @param term
	 * @return
	 */
	public		boolean				recall(String term)
	{
		// Returns true only when every character walks and the final state has a negative base; a
		// string that is only a prefix of some term returns false.
		Int s = new Int(TRIE_ROOT);
		for (int i = 0; i != term.length(); i++)
		{
			boolean isNext = walk(s, term.charAt(i));
			if (!isNext)
			{
				return false;
			}
		}
		if (getBase(s.val) < 0)
		{
			return true;
		}
		return false;
	}

	public		void				recall(ArrayList<Term> terms, Logger logger)
	{
		int recalledCount = 0;
		int lostCount = 0;
		for (int i = 0; i < terms.size(); i++)
		{
			String key = terms.get(i).term();
			boolean recalled = recall(key);

			if (!recalled)
			{
				logger.info("Lost [" + key + "]");
			}
			if (recalled)
			{
				recalledCount++;
			}
			else
			{
				lostCount++;
			}
		}
		int sum = recalledCount + lostCount;
		logger.info("Recalled: " + recalledCount);
		logger.info("Lost: "     + lostCount);
		logger.info("Term size: " + sum);
		// With an empty list this computes 0.0 / 0 and prints NaN.
		logger.info("Recall: " + 100.0 * recalledCount / sum + "%");
	}

	/**
	 * 当前base offset下，空闲的位置
	 * @param base
	 * @param id
	 * @return
	 */
	private		boolean				isCellFree(int base, int id)
	{
		// Extends cells first so the probed slot exists; a slot counts as free when its check is
		// zero or less.
		int next = base + id;
		extend(next);
		return getCheck(next) <= 0;
	}

	/**
	 * Get all next cells of index
	 * @param index
	 * @return
	 */
	private		ArrayList<Int>		children(int index)
	{
		// Returns child ids rather than positions, so the children can be laid out again at
		// another base.
		ArrayList<Int> stateList = new ArrayList<Int>();
		int base = Math.abs(getBase(index));
		for (int i = 1; i <= ID_MAX; i++)
		{
			if (getCheck(base + i) == index)
			{
				stateList.add(new Int(i));
			}
		}
		return stateList;
	}

	/**
	 * Check whether all the states can be written properly
	 * @param base
	 * @param stateList
	 * @return
	 */
	private		boolean				isBaseValid(int base, ArrayList<Int> stateList)
	{
		for (int i = 0; i < stateList.size(); i++)
		{
			Int code = stateList.get(i);
			if (!isCellFree(base, code.val))
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * 重新定义base,占地盘
	 * @param base
	 * @param stateList
	 * @return
	 */
	private		int					findValidBase(int base, ArrayList<Int> stateList)
	{
		// Tries bases upward from base with a growing step. The step triples on each miss, so the
		// bases tried are base, base+1, base+4, base+13, and so on. Once the step exceeds
		// ASCII_MAX it is masked and bumped from the table: 243 & 0x10 gives 16, plus intervals[0]
		// gives 17.
		int newbase = base;
		int interval = 1;
		int intervals[] = {1, 3, 5, 7, 9, 11, 13, 2, 4, 6, 8, 5, 7};

		int index = 0;
		while (!isBaseValid(newbase, stateList))
		{
			newbase += interval;
			interval *= 3;
			if (interval > ASCII_MAX)
			{
				interval &= 0x10;
				interval += intervals[index & 0xC];
				index ++;
			}
		}
		return newbase;
	}

	/**
	 * Darts模型
	 * 插入分支
	 * 1. Check all the characters following the term
	 *    are free.
	 * 2. Reset a valid base for this node.
	 * 3. Try to put state in DoubleArray
	 * @param Index
	 * @param key
	 * @param output
	 * @return
	 */
	private		boolean				insertBranch(Int Index, String key, int output)
	{
		// coe keeps the sign of the starting state's base, because that state may already end
		// another term and must stay marked after a rebase.
		int coe = 1;
		int oldbase = getBase(Index.val);
		if (oldbase < 0)
		{
			coe = -1;
		}
		oldbase = Math.abs(oldbase);
		int newbase = oldbase;

		for (int i = 0; i < key.length(); i++)
		{
			//Base为定值。一个节点的子步Base相同, 只需验证待添加的新子节点可用即可
			int code = charID(key.charAt(i));
			// An unencodable character is printed, and the insert is reported to insertTerms as
			// failed.
			if (code == -1)
			{
				System.out.println(String.valueOf(key.charAt(i)));
				return false;
			}

			newbase = oldbase;
			// On a collision, all existing children plus the new id are moved to a base where they
			// all fit. relocateBase runs before setBase because it reads the old base from the
			// cell.
			if (!isCellFree(oldbase, code))
			{  //Conflict occured
				ArrayList<Int> stateList = children(Index.val);
				stateList.add(new Int(code));

				newbase = findValidBase(oldbase, stateList);
				relocateBase(Index.val, code, newbase, stateList);
				// Only the first step can start at a terminal state; later states were created in
				// this loop with a positive base.
				if(i == 0)
				{
					setBase(Index.val, coe * newbase);
				}
				else
				{
					setBase(Index.val, newbase);
				}
			}
			// The new child's starting base is its own position divided by baseCoe; for example,
			// position 1000 with 1.05 gives 952.
			int b = (int)((newbase + code) / baseCoe);
			setValue(newbase + code, b, Index.val); //定Base

			oldbase = b;
			Index.val = newbase + code;
		}//i循环结束

		// 设置终点base小于0，并记录输出
		Cell cell = cells.get(Index.val);
		// Flipping the sign marks the last state as a term end, and output records the term's
		// index in termList.
		cell.base = -1 * cell.base;
		cell.output.add(new Int(output));

		return true;
	}

	/**
	 * Moves each existing child of index to newbase; the id being inserted is skipped because it
	 * has no cell yet. Before the old cell is freed, the check of each grandchild is rewritten to
	 * the new position, since otherwise it would still name the freed slot.
	 */
	private		void				relocateBase(int index, int id, int newbase, ArrayList<Int> stateList)
	{
		for (int i = 0; i < stateList.size(); i++)
		{
			Int code = stateList.get(i);

			int oldbase = Math.abs(getBase(index));
			int oldnext = oldbase + code.val; //旧的子
			int newnext = newbase + code.val; //新的子

			if (code.val != id)
			{ //当前正在操作的节点以外的子节点才需要搬迁
				int oldnextbase = cells.get(oldnext).base; //标记出同父oldbase的字符,然后搬迁check为oldnext的
				copyCell(oldnext, newnext); //copy到新的位置

				for (int j = 1; j <= ID_MAX; j++)
				{ //当前子节点有这些子节点
					int oldnextnext = Math.abs(oldnextbase) + j;
					if (getCheck(oldnextnext) == oldnext)
					{
						setCheck(oldnextnext, newnext); // 他们的爹搬了家
					}
				}

				freeCell(oldnext);
			}
		}
	}

	private		void				freeCell(int index)
	{
		cells.get(index).base = 0;
		cells.get(index).check = 0;
		cells.get(index).failure = TRIE_ROOT;
		cells.get(index).output.clear();
	}

	/**
	 * to must already exist in cells, since ArrayList.set does not grow the list; isBaseValid has
	 * extended up to it.
	 */
	private 	void				copyCell(int from, int to)
	{
		cells.set(to, (Cell)cells.get(from).clone());
	}

	/**
	 * AC自动机Failure跳转构建
	 * @throws InterruptedException
	 */
	private		void				acFailure() throws InterruptedException
	{
		// Breadth-first order ensures a state's parent has its failure link set before the state
		// itself is processed. First-level states are only enqueued and keep their existing
		// failure.
		Queue state = new Queue();
		for (int i = 1; i < ID_MAX; i++)
		{	//遍历第一层节点
			int next = getNext(TRIE_ROOT, i);
			int check = getCheck(next);

			if (check == Trie.trieRoot())
			{
				state.enqueue(new Int(next));
			}
		}
		while (!state.isEmpty())
		{
			Int s = (Int)state.dequeue(); // s is previous state, i is charID that walks s to next.
			Cell	cell = cells.get(s.val);
			for (int i = 1; i < ID_MAX; i++)
			{
				int next = Math.abs(cell.base) + i;
				// Positions past the end of cells cannot hold children, so the scan stops there.
				if(next >= cells.size())
				{
					break;
				}
				Cell nextCell = cells.get(next);
				if (nextCell.check == s.val)
				{
					state.enqueue(new Int(next));
					// Follows the parent's failure chain until some state has a child for id i, or
					// the root is reached. That child becomes the failure target, and its outputs
					// are merged in so that suffix terms are reported here as well.
					int failure = cell.failure;
					boolean walk = walk(failure, i);

					while (!walk && failure != TRIE_ROOT)
					{
						failure = cells.get(failure).failure;
						walk = walk(failure, i);
					}

					if (walk) // Has a valid walk
					{
						next = getNext(failure, i);
						nextCell.failure = next;
						nextCell.mergeOuput(cells.get(next)); //TODO:此处可以优化性能
					}
				}
			}
		}
	}


	/**
	 * Works on charID values; single-byte ids equal their ASCII code, so 0x30..0x39 are digits and
	 * 0x41..0x5A and 0x61..0x7A are letters.
	 */
	private		static int 			charType(int id)
	{
		if (id >= 0x30 && id <= 0x39)
		{//数字
			return TermPos.NUMBER;
		}
		else if ((id >= 0x41 && id <= 0x5A) || (id >= 0x61 && id <= 0x7A))
		{//字母
			return TermPos.LETTER;
		}
		else
		{
			//中文数字
			for (int i = 0; i < CH_NUMBER.length; i++)
			{
				if (CH_NUMBER[i] == id)
				{
					return TermPos.CHNUMBER;
				}
			}
		}
		return TermPos.DEFAULT;
	}

	/**
	 * Tracks a run of same-typed characters, with lorm holding its type and len its length, and
	 * adds one edge over the run when it ends. For "ab1", the run reaches length 2 at 'b'. At '1'
	 * (index 2), an edge from 0 to 2 typed LETTER is added and a NUMBER run of length 1 begins.
	 */
	public static void isLetterOrNumber(int id, Int lorm, Int len, int index, DirectedGraph graph)
	{
		int type = charType(id);
		if(type == TermPos.DEFAULT)
		{
			if(lorm.val != TermPos.DEFAULT)
			{
				// index is the first character after the run, so index - len.val is the run's
				// start.
				graph.addEdge(index - len.val, index, Term.DEFAULT_WEIGHT, lorm.val);
			}
			lorm.val = TermPos.DEFAULT;
			len.val = 0;
			return;
		}
		if(lorm.val != type)
		{
			if(lorm.val != TermPos.DEFAULT)
			{
				graph.addEdge(index - len.val, index, Term.DEFAULT_WEIGHT, lorm.val);
			}
			len.val  = 1;
			lorm.val = type;
		}
		else
		{
			len.val++;
		}
	}


	/**
	 * 单词检测
	 * @param str
	 * @return 位置图
	 */
	private		DirectedGraph		acMatch(String str)
	{
		Int s = new Int(TRIE_ROOT);
		// Graph nodes are the gaps between characters, so str.length() + 1 of them are needed.
		DirectedGraph graph = new DirectedGraph(str.length() + 1);
		Int lorm            = new Int(TermPos.DEFAULT);
		Int len             = new Int(0);

		for (int i = 0; i < str.length(); i++)
		{
			// Every character gets a one-character edge, so a path from 0 to the end always
			// exists.
			graph.addEdge(i, i + 1, DEFAULT_BASE_COE, TermPos.DEFAULT);
			int id = charID(str.charAt(i));
			isLetterOrNumber(id, lorm, len, i, graph);
			if(i == str.length() - 1 && len.val > 0)
			{
				// Closes a run still open at the string's end; here the current character belongs
				// to the run, hence the start i - len + 1.
				graph.addEdge(i - len.val + 1, i + 1, Term.DEFAULT_WEIGHT, lorm.val);
			}
			// Falls back along failure links until the character walks or the root is reached; a
			// failed walk at the root leaves the state at the root.
			while (!walk(s, id) && s.val != TRIE_ROOT)
			{
				s.val = cells.get(s.val).failure;
			}
			// outputCell is the cell which terminates.
			Cell outputCell = cells.get(s.val);
			int	size = outputCell.output.size();
			if (size > 0)
			{
				for (int j = 0; j < size; j++)
				{
					Int termIndex = outputCell.output.get(j);
					String term   = termList.get(termIndex.val).term();
					int pos       = termList.get(termIndex.val).termPos();
					double weight = termList.get(termIndex.val).weight();

					// A one-character term only retypes the edge added above; longer terms get a
					// new edge ending after i, carrying the term's weight.
					if (term.length() == 1)
					{
						graph.getEdge(i, i + 1).type = pos;
					}
					else
					{
						graph.addEdge(i + 1 - term.length(), i + 1, weight, pos);
					}
				}
			}
		}
		return graph;
	}

	private		void				insertTerms()
	{
		int succeeded  = 0;
		int failed     = 0;
		long start = System.currentTimeMillis();

		for (int i = 0; i != termList.size(); i++)
		{
			// Walks the existing prefix; at the first missing character, the rest of the key is
			// inserted as one branch owned by term i.
			Int Index = new Int(TRIE_ROOT);
			String key = termList.get(i).term();
			for (int j = 0; j < key.length(); j++)
			{
				if (!walk(Index, key.charAt(j)))  //如果这个字符节点不存在
				{
					String branch = key.substring(j, key.length());
					if (!insertBranch(Index, branch, i))
					{
						System.out.println("[Error] Failed to insert " + key);
						failed++;
					}
					else
					{
						succeeded++;
					}
					break;
				}
			}

			if ((i + 1) % 10000 == 0)
			{
				System.out.println("  " + (i + 1));
			}
		}

		long time = (System.currentTimeMillis() - start) / 1000;
		StringBuffer buffer = new StringBuffer();
		buffer.append("  Count = " + termList.size());
		buffer.append("(" + succeeded + " succeeded, " + failed + " failed), ");
		buffer.append("total seconds costed here = " + time + " s.");
		System.out.println(buffer.toString());
	}

	public ArrayList<Term> segment(String str)
	{
		DirectedGraph graph = acMatch(str);
		return segment(str, graph);
	}

	private	ArrayList<Term> segment(String str, DirectedGraph graph)
	{
		int n         = str.length();
		// prev[k] is the node before k on the shortest path. The walk back from n stops when prev
		// gives a negative index, so the start's entry must be negative.
		int[] prev    = graph.getShorstPath(0, n);
		// get all minimal paths
		ArrayList<Int> paths = new ArrayList<Int>();
		while (n >= 0)
		{
			paths.add(new Int(n));
			n = prev[n];
		}
		ArrayList<Term> terms = new ArrayList<Term>();
		// paths runs from the end back to the start, so iterating downward yields terms left to
		// right, each typed by its edge.
		for (int i = paths.size() - 1; i > 0; i--)
		{
			Int begin           = paths.get(i);
			Int end             = paths.get(i - 1);
			Edge  edge          = graph.getEdge(begin.val, end.val);
			String term         = str.substring(begin.val, end.val);
			terms.add(new Term(term, edge.type));
		}
		return terms;
	}

	/**
	 * 存储Trie到文件
	 * @throws IOException
	 */
	public		void				write(String trieFile, String termFile) throws IOException
	{
		// Existing files are deleted first because "rw" mode would otherwise leave old bytes past
		// the new end.
		File trf = new File(trieFile);
		if (trf.exists())
		{
			trf.delete();
		}
		File tmf = new File(termFile);
		if (tmf.exists())
		{
			tmf.delete();
		}
		RandomAccessFile trieRaf = new RandomAccessFile(trieFile, "rw");
		RandomAccessFile termRaf = new RandomAccessFile(termFile, "rw");
		// Each cell becomes five ints: base, check, failure, the offset of its output block in the
		// term file, and that block's byte length (0 if it has none). A block is a count followed
		// by 16 bytes per term, so two outputs give 36 bytes, and the next offset rises by 36.
		ByteBuffer trieBuffer = ByteBuffer.allocate(BUFFER_SIZE * 2);
		ByteBuffer termBuffer = ByteBuffer.allocate(BUFFER_SIZE * 2);

		int offset = 0;
		for (int i = 0; i != cells.size(); i++)
		{
			if (trieBuffer.remaining() < BUFFER_SIZE)
			{
				trieBuffer.flip();
				trieRaf.write(trieBuffer.array(), 0, trieBuffer.limit());
				trieBuffer.clear();
			}
			Cell cell = cells.get(i);
			trieBuffer.putInt(cell.base);
			trieBuffer.putInt(cell.check);
			trieBuffer.putInt(cell.failure);
			trieBuffer.putInt(offset);

			ArrayList<Int> output = cell.output;
			if (output.size() != 0)
			{
				if (termBuffer.remaining() < BUFFER_SIZE)
				{
					termBuffer.flip();
					termRaf.write(termBuffer.array(), 0, termBuffer.limit());
					termBuffer.clear();
				}

				// |---------------------------------|
				//	<Count> | <Length> <Pos>  <Weight> | <-----next---->
				//	4 bytes | 4 bytes 4 bytes 8 bytes
				termBuffer.putInt(output.size());
				int byteLen = INT_SIZE;
				for (int j = 0; j < output.size(); j++)
				{
					Int  termIndex = output.get(j);
					String term    = termList.get(termIndex.val).term();
					int pos        = termList.get(termIndex.val).termPos();
					double weight  = termList.get(termIndex.val).weight();
					termBuffer.putInt(term.length());
					termBuffer.putInt(pos);
					termBuffer.putDouble(weight);
					byteLen += 16;
				}
				trieBuffer.putInt(byteLen);
				offset += byteLen;
			}
			else
			{
				trieBuffer.putInt(0);
			}
		}
		// Final flush writes whatever is left in both buffers.
		trieBuffer.flip();
		trieRaf.write(trieBuffer.array(), 0, trieBuffer.limit());
		trieRaf.close();
		termBuffer.flip();
		termRaf.write(termBuffer.array(), 0, termBuffer.limit());
		termRaf.close();
	}

	/**
	 * 读取文件
	 * @return
	 * @throws IOException
	 */
	public static ArrayList<String> read(String fileName) throws IOException
	{
		// Reads lines using the platform's default charset.
		FileInputStream is = new FileInputStream(fileName);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = reader.readLine();
		ArrayList<String> list = new ArrayList<String>();
		while (line != null)
		{
			list.add(line);
			line = reader.readLine();
		}
		is.close();
		return list;
	}

	/**
	 * Builds a small trie, writes it to the trie directory, reopens it through FileTrie and prints
	 * a sample segmentation.
	 */
	public static void test()
	{
		String[] strTerms =
			{
				"北京市",
				"海淀区",
				"北京",
				"海淀",
				"学院路",
				"车桥镇",
				"房山村",
			};
		try
		{
			ArrayList<Term> allTerms = new ArrayList<Term>();
			for (int i = 0; i < strTerms.length; i++)
			{
				allTerms.add(new Term(strTerms[i], 5));
			}
			Trie trie = new Trie(allTerms);
			trie.create();
			trie.outputTrieInfo();
			trie.write("trie/Trie", "trie/Term");
			FileTrie fileTrie = FileTrie.open("trie/Trie", "trie/Term", false);
			ArrayList<Term> terms = fileTrie.segment("北京市海淀区房山村");
			System.out.println(terms.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * After test, builds a second trie with baseCoe 1.1 and writes it over the same files.
	 */
	public static void main(String[] args)
	{
		test();
		try
		{

			ArrayList<Term>	allTerms = new ArrayList<Term>();
			String trieFile        = "trie/Trie";
			String termFile        = "trie/Term";
			allTerms.add(new Term("北京市", TermPos.USER_START));
			allTerms.add(new Term("北京大学", TermPos.USER_START));
			allTerms.add(new Term("北京市政府", TermPos.USER_START));

			Trie trie = new Trie(allTerms, 1.1);
			trie.create();
			trie.outputTrieInfo();
			trie.write(trieFile, termFile);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
