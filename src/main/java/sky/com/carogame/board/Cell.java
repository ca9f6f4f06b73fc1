package sky.com.carogame.board;

/**
 * One grid position. When BaseBoard draws it, row is the horizontal index and column the vertical
 * one.
 */
public class Cell {
    private boolean state, edge, selected_cell;
    private int row, column, core_human, core_computer;

    public Cell() {
        row = column = core_computer = core_human = 0;
        selected_cell = false;
        edge = false;
    }

    /**
     * Fields not set here keep Java defaults of false and 0, the same as the no-arg constructor.
     */
    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public boolean getState() {
        return state;
    }

    public boolean getEdge() {
        return edge;
    }

    public boolean getSelected() {
        return selected_cell;
    }

    public int getCore_HM() {
        return this.core_human;
    }

    //getting core value of computer
    public int getCore_Computer() {
        return this.core_computer;
    }

    //set row of cell
    public void setRow(int row) {
        this.row = row;
    }

    //set column of cell
    public void setColumn(int column) {
        this.column = column;
    }

    //set selected cell
    public void setSelected_cell(boolean selected_cell) {
        this.selected_cell = selected_cell;
    }

    //add to core value of computer
    public void setCore_Computer(int core) {
        this.core_computer += core;
    }

    //add to core value of human
    public void setCore_Human(int core) {
        this.core_human += core;
    }

    //set state of this cell
    public void setState(boolean state) {
        this.state = state;
    }

    //set edge flag of this cell
    public void setEdge(boolean edge) {
        this.edge = edge;
    }

    //compare cell
    public boolean equals(Cell c) {
        // This overloads rather than overrides Object.equals, so Vector.contains and indexOf still
        // compare by identity. That is why BaseBoard searches with its own loops.
        return (this.row == c.row && this.column == c.column);
    }

    //assign value for this cell
    public void assignValue(Cell c) {
        // Copies from this cell into c, not from c into this cell.
        c.column = this.column;
        c.core_computer = this.core_computer;
        c.core_human = this.core_human;
        c.edge = this.edge;
        c.row = this.row;
        c.selected_cell = this.selected_cell;
        c.state = this.state;
    }
}
