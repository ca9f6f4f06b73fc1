/*
 * Finds five-in-a-row wins and spreads attack and defence weights over the empty cells of a board.
 * isWin reads the move history in BaseBoard and treats even and odd history indices as the two
 * players. setCore and reSetCore walk each five-cell window on the four lines through a cell,
 * count the selected stones in it by state, and collect the window's cells in vcell_tmp. They hand
 * the counts to a scoring method, which picks a weight and sign, applies it to the window's
 * unselected cells through createCore or reCreateCore, and then clears vcell_tmp. Each re- scoring
 * method passes the opposite signs of its counterpart.
 */
package sky.com.carogame.algorithm;

import java.util.Vector;

import sky.com.carogame.board.BaseBoard;
import sky.com.carogame.board.Cell;

/**
 * Scores the empty cells of caroBoard from the five-cell windows that pass through a given cell.
 * The scan and scoring methods share vcell_tmp, so calls on one instance must not interleave.
 */
public class Algorithms {

	/**
	 * Source of the move history and of getIndexManageCell, whose negative result the scans treat
	 * as a cell off the board.
	 */
	private BaseBoard baseBoard;
	/**
	 * Holds the cells of the one window being scored; a scan adds up to five cells, then the
	 * scoring method or an edge break replaces it with an empty vector.
	 */
	private Vector<Cell> vcell_tmp = new Vector<Cell>();

	/**
	 * Weights for a window holding one, two, three or four stones of one kind; each is five times
	 * the one before (4, 20, 100, 500).
	 */
	private int two = 4;
	private int three = 20;
	private int four = 100;
	private int five = 500;

	public Algorithms(BaseBoard aBoard) {
		baseBoard = aBoard;

	}

	/**
	 * Reports whether core ends up in a line of five or more. Core itself is never looked up, only
	 * its neighbours, so the count assumes core belongs to the player who made the latest move.
	 */
	public boolean isWin(Cell core) {
		// An even history size means the latest move has an odd index, so neighbours with odd
		// indices are counted; e.g. after five moves (indices 0 to 4) the size is odd and parity 0
		// matches index 4.
		boolean saulehon = true;
		if (baseBoard.historyMove.size() % 2 == 0)
			saulehon = true;
		else saulehon = false;

		int countHorizontal = 0;
		// Walks at most five steps to higher rows in core's column, stopping at the first empty
		// cell or the first cell of the other parity; the next loop walks to lower rows, so the
		// count joins both sides.
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow() + i);
			cell.setColumn(core.getColumn());

			if (baseBoard.containHistoryMove(cell)) {

				// The parity of a stone's history index decides which player it belongs to.
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countHorizontal++;
				else
					break;
			} else {
				break;
			}
		}
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow() - i);
			cell.setColumn(core.getColumn());
			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countHorizontal++;
				else
					break;
			} else {
				break;
			}
		}
		// Four matching neighbours plus core make five; e.g. two below and two above give 4 and a
		// win.
		if (countHorizontal >= 4)
			return true;
		// Same two-sided walk along core's row, changing only the column.
		int countVertical = 0;
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow());
			cell.setColumn(core.getColumn() + i);

			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countVertical++;
				else
					break;
			} else {
				break;
			}
		}
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow());
			cell.setColumn(core.getColumn() - i);
			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countVertical++;
				else
					break;
			} else {
				break;
			}
		}
		if (countVertical >= 4)
			return true;
		// Diagonal running through core toward higher rows with lower columns, and the reverse.
		int countXeo1 = 0;
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow() + i);
			cell.setColumn(core.getColumn() - i);
			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countXeo1++;
				else
					break;
			} else {
				break;
			}
		}
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow() - i);
			cell.setColumn(core.getColumn() + i);
			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countXeo1++;
				else
					break;
			} else {
				break;
			}
		}
		if (countXeo1 >= 4)
			return true;
		// Other diagonal, where row and column change together.
		int countXeo2 = 0;
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow() - i);
			cell.setColumn(core.getColumn() - i);
			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countXeo2++;
				else
					break;
			} else {
				break;
			}
		}
		for (int i = 1; i < 6; i++) {
			Cell cell = new Cell();
			cell.setRow(core.getRow() + i);
			cell.setColumn(core.getColumn() + i);
			if (baseBoard.containHistoryMove(cell)) {
				if (baseBoard.getIndexHistoryMove(cell) % 2 == (saulehon ? 1
						: 0))
					countXeo2++;
				else
					break;
			} else {
				break;
			}
		}
		if (countXeo2 >= 4)
			return true;

		// No line reached four matching neighbours.
		return false;
	}

	/**
	 * For each offset i from 0 to 4, the window ends i steps past core and runs four steps back
	 * from there, so every window contains core; e.g. i = 2 covers core-2 to core+2. turn picks
	 * tinhDiem_May or tinhDiem_Nguoi for each full window.
	 */
	public void setCore(Cell core, Vector<Cell> caroBoard, boolean turn) {

		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow() + i);
			node_Row.setColumn(core.getColumn());
			// Stops this line at the first end cell off the board.
			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				// Selected stones are counted by state: true goes to countCompute_Select and false
				// to count_Select. Every on-board cell joins vcell_tmp, whether selected or not.
				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow() - row,
							node_Row.getColumn());

					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;
							} else {
								count_Select++;
							}
						}
						vcell_tmp.add(cell);
					} else {
						// A window cut by the board edge is dropped, so that its cells are not scored
						// with the next window's.
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				// Only a whole window reaches five cells, since an edge break empties the vector;
				// the scoring call then empties it again.
				if (vcell_tmp.size() > 4) {
					if (turn) {
						// count_Select (state false) goes in first and countCompute_Select (state
						// true) second, so the scoring methods receive them as countMyHand and
						// countHumanHand.
						tinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						tinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}

				}
			} else {
				break;
			}
		}
		// Same scan along core's row, with each window running back along the columns.
		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow());
			node_Row.setColumn(core.getColumn() + i);

			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow(), node_Row
							.getColumn() - row);

					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;

							} else {
								count_Select++;

							}
						}
						vcell_tmp.add(cell);

					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						tinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						tinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}
				}
			} else {
				break;
			}
		}
		// Diagonal where row and column rise together; each window steps both back.
		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow() + i);
			node_Row.setColumn(core.getColumn() + i);
			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow() - row,
							node_Row.getColumn() - row);
					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;
							} else {
								count_Select++;
							}
						}
						vcell_tmp.add(cell);
					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						tinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						tinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}

				}
			} else {
				break;
			}
		}
		// off-board start cells are skipped here instead of ending the scan
		for (int i = 0; i < 5; i++) {
			// The end cell moves to lower rows and higher columns, and each window steps back
			// toward core.
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow() - i);
			node_Row.setColumn(core.getColumn() + i);
			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow() + row,
							node_Row.getColumn() - row);

					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;

							} else {
								count_Select++;

							}

						}
						// Stores the cell taken from caroBoard; createCore finds it again through
						// getIndexManageCell, just like the probe cells stored in the other loops.
						vcell_tmp.add(node_Select);
					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						tinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						tinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}

				}
			}
		}
	}

	/**
	 * Scores a window when turn is true. With no state-false stones, one to four state-true stones
	 * give the weights two to five through setCore_Computer. Other mixes and empty windows change
	 * nothing, apart from the case below. Example: counts (0, 3) give setCore_Computer(100).
	 */
	public void tinhDiem_May(Vector<Cell> caroBoard, int countMyHand,
			int countHumanHand) {

		if (countMyHand == 0) {
			switch (countHumanHand) {
			case 1:
				createCore(caroBoard, two, true);
				break;
			case 2:
				createCore(caroBoard, three, true);
				break;
			case 3:
				createCore(caroBoard, four, true);
				break;
			case 4:
				createCore(caroBoard, five, true);
				break;
			}

		}
		// Mixed window: only a single state-true stone scores, keyed by the state-false count from
		// one to three; e.g. (2, 1) gives createCore(20, false) and so setCore_Human(-20).
		if (countMyHand > 0) {
			switch (countHumanHand) {
			case 1:
				switch (countMyHand) {
				case 1:
					createCore(caroBoard, two, false);
					break;
				case 2:
					createCore(caroBoard, three, false);
					break;
				case 3:
					createCore(caroBoard, four, false);
					break;

				}
				break;

			}

		}
		// Clears the window so that its cells do not join the next window's; this runs even when
		// nothing was scored.
		vcell_tmp = new Vector<Cell>();
	}

	/**
	 * Applies point to each unselected cell of the current window: index true sends it unchanged
	 * to setCore_Computer, and false sends its negation to setCore_Human. Every cell in vcell_tmp
	 * has to be on the board, since a -1 lookup would make caroBoard.get throw.
	 */
	public void createCore(Vector<Cell> caroBoard, int point, boolean index) {
		for (int i = 0; i < vcell_tmp.size(); i++) {
			Cell cell = vcell_tmp.get(i);
			int indexManager = baseBoard.getIndexManageCell(cell);
			Cell node = caroBoard.get(indexManager);
			if (!node.getSelected())
				if (index) {
					caroBoard.get(indexManager).setCore_Computer(point);
				} else {
					caroBoard.get(indexManager).setCore_Human(-point);
				}
		}
	}

	/**
	 * Mirror for turn false. With no state-true stones, one to four state-false stones give
	 * createCore(-weight, false), which reaches setCore_Human as the positive weight. Example:
	 * counts (4, 0) give setCore_Human(500).
	 */
	public void tinhDiem_Nguoi(Vector<Cell> caroBoard, int countMyHand,
			int countHumanHand) {
		if (countHumanHand == 0) {
			switch (countMyHand) {
			case 1:
				createCore(caroBoard, -two, false);
				break;
			case 2:
				createCore(caroBoard, -three, false);
				break;
			case 3:
				createCore(caroBoard, -four, false);
				break;
			case 4:
				createCore(caroBoard, -five, false);
				break;
			}
		}
		// A single state-false stone with one to three state-true ones scores here; e.g. (1, 2)
		// gives createCore(-20, true) and so setCore_Computer(-20).
		if (countHumanHand > 0) {
			switch (countMyHand) {
			case 1:
				switch (countHumanHand) {
				case 1:
					createCore(caroBoard, -two, true);
					break;
				case 2:
					createCore(caroBoard, -three, true);
					break;
				case 3:
					createCore(caroBoard, -four, true);
					break;

				}
				break;

			}

		}
		// Same unconditional reset as in tinhDiem_May.
		vcell_tmp = new Vector<Cell>();
	}

	// //////////////////////////////////////RECORE//////////////////////
	public void reSetCore(Cell core, Vector<Cell> caroBoard, boolean turn) {

		// Same window scan as setCore, but each full window goes to reTinhDiem_May or
		// reTinhDiem_Nguoi, which pass the opposite signs of the setCore scoring.
		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow() + i);
			node_Row.setColumn(core.getColumn());
			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow() - row,
							node_Row.getColumn());

					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;
							} else {
								count_Select++;
							}
						}
						vcell_tmp.add(cell);
					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						reTinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						reTinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}

				}
			} else {
				break;
			}
		}
		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow());
			node_Row.setColumn(core.getColumn() + i);

			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow(), node_Row
							.getColumn() - row);

					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;

							} else {
								count_Select++;

							}
						}
						vcell_tmp.add(cell);

					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						reTinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						reTinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}
				}
			} else {
				break;
			}
		}
		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow() + i);
			node_Row.setColumn(core.getColumn() + i);
			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow() - row,
							node_Row.getColumn() - row);
					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;
							} else {
								count_Select++;
							}
						}
						vcell_tmp.add(cell);
					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						reTinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						reTinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}

				}
			} else {
				break;
			}
		}
		// off-board start cells are skipped here instead of ending the scan
		for (int i = 0; i < 5; i++) {
			Cell node_Row = new Cell();
			node_Row.setRow(core.getRow() - i);
			node_Row.setColumn(core.getColumn() + i);
			if (baseBoard.getIndexManageCell(node_Row) > -1) {
				int count_Select = 0, countCompute_Select = 0;

				for (int row = 0; row < 5; row++) {
					Cell cell = new Cell(node_Row.getRow() + row,
							node_Row.getColumn() - row);

					int index = baseBoard.getIndexManageCell(cell);
					if (index > -1) {
						Cell node_Select = caroBoard.get(index);
						if (node_Select.getSelected()) {
							if (node_Select.getState()) {
								countCompute_Select++;

							} else {
								count_Select++;

							}

						}
						vcell_tmp.add(node_Select);
					} else {
						vcell_tmp = new Vector<Cell>();
						break;
					}
				}
				if (vcell_tmp.size() > 4) {
					if (turn) {
						reTinhDiem_May(caroBoard, count_Select,
								countCompute_Select);
					} else {
						reTinhDiem_Nguoi(caroBoard, count_Select,
								countCompute_Select);
					}

				}
			}
		}
	}

	/**
	 * Negates each call of tinhDiem_May: pure state-true windows give setCore_Computer a negative
	 * weight, and the mixed case gives setCore_Human a positive one. Example: (0, 2) gives
	 * setCore_Computer(-20).
	 */
	public void reTinhDiem_May(Vector<Cell> caroBoard, int countmyHand,
			int countHumanHand) {

		if (countmyHand == 0) {
			switch (countHumanHand) {
			case 1:
				reCreateCore(caroBoard, -two, true);
				break;
			case 2:
				reCreateCore(caroBoard, -three, true);
				break;
			case 3:
				reCreateCore(caroBoard, -four, true);
				break;
			case 4:
				reCreateCore(caroBoard, -five, true);
				break;
			}

		}
		if (countmyHand > 0) {
			switch (countHumanHand) {
			case 1:
				switch (countmyHand) {
				case 1:
					reCreateCore(caroBoard, -two, false);
					break;
				case 2:
					reCreateCore(caroBoard, -three, false);
					break;
				case 3:
					reCreateCore(caroBoard, -four, false);
					break;

				}
				break;

			}

		}
		// Clears the window even when no case matched.
		vcell_tmp = new Vector<Cell>();
	}

	/**
	 * Same body as createCore: on unselected window cells only, setCore_Computer gets point and
	 * setCore_Human gets -point.
	 */
	public void reCreateCore(Vector<Cell> caroBoard, int point, boolean index) {
		for (int i = 0; i < vcell_tmp.size(); i++) {
			Cell cell = vcell_tmp.get(i);
			int indexManager = baseBoard.getIndexManageCell(cell);
			Cell node = caroBoard.get(indexManager);
			if (!node.getSelected())
				if (index) {
					caroBoard.get(indexManager).setCore_Computer(point);
				} else {
					caroBoard.get(indexManager).setCore_Human(-point);
				}
		}

	}

	/**
	 * Negates tinhDiem_Nguoi by passing positive weights to createCore. Pure state-false windows
	 * give setCore_Human a negative weight, and one state-false stone with one to three state-true
	 * ones gives setCore_Computer a positive weight. Example: (3, 0) gives setCore_Human(-100).
	 */
	public void reTinhDiem_Nguoi(Vector<Cell> caroBoard, int countmyHand,
			int countHumanHand) {
		if (countHumanHand == 0) {
			switch (countmyHand) {
			case 1:
				createCore(caroBoard, two, false);
				break;
			case 2:
				createCore(caroBoard, three, false);
				break;
			case 3:
				createCore(caroBoard, four, false);
				break;
			case 4:
				createCore(caroBoard, five, false);
				break;
			}
		}
		if (countHumanHand > 0) {
			switch (countmyHand) {
			case 1:
				switch (countHumanHand) {
				case 1:
					createCore(caroBoard, two, true);
					break;
				case 2:
					createCore(caroBoard, three, true);
					break;
				case 3:
					createCore(caroBoard, four, true);
					break;

				}
				break;

			}

		}
		// Clears the window for the next step of the scan.
		vcell_tmp = new Vector<Cell>();
	}

}
