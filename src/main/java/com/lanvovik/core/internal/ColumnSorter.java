/*
 * Sorts a TableViewer by one column, cycling through ascending, descending and unsorted as that
 * column's header is clicked. Each instance listens on its own column, and the viewer's current
 * comparator tells which column is active. compare scales the subclass's doCompare result by the
 * direction, so a subclass supplies only ascending order.
 */
package com.lanvovik.core.internal;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This class handles sorting when column-header buttons are pushed
 */
public abstract class ColumnSorter extends ViewerComparator {
    public static final int ASC = 1;
    public static final int NONE = 0;
    public static final int DESC = -1;

    /**
     * Only setSorter changes this, and only to ASC or DESC; going to NONE keeps the last value,
     * because the viewer then has no comparator.
     */
    private int direction = 0;
    private TableColumn column;
    private TableViewer viewer;

    public ColumnSorter(final TableViewer viewer, TableColumn column) {
        this.column = column;
        this.viewer = viewer;
        this.column.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A click on the active column steps from ASC to DESC to NONE; with no comparator,
                // or another column's, sorting starts ascending.
                if (ColumnSorter.this.viewer.getComparator() != null) {
                    if (ColumnSorter.this.viewer.getComparator() == ColumnSorter.this) {
                        int tdirection = ColumnSorter.this.direction;
                        
                        if (tdirection == ASC) {
                            setSorter(ColumnSorter.this, DESC);
                        } else if (tdirection == DESC) {
                            setSorter(ColumnSorter.this, NONE);
                        }
                    } else {
                        setSorter(ColumnSorter.this, ASC);
                    }
                } else {
                    setSorter(ColumnSorter.this, ASC);
                }
            }
        });
    }

    public void setSorter(ColumnSorter sorter, int direction) {
        if (direction == NONE) {
            column.getParent().setSortColumn(null);
            column.getParent().setSortDirection(SWT.NONE);
            viewer.setComparator(null);
        } else {
            column.getParent().setSortColumn(column);
            sorter.direction = direction;
            
            if (direction == ASC) {
                column.getParent().setSortDirection(SWT.UP);
            } else {
                column.getParent().setSortDirection(SWT.DOWN);
            }
            
            // A sorter that is already installed only needs a refresh to re-sort in its new
            // direction; otherwise it replaces the viewer's current comparator.
            if (viewer.getComparator() == sorter) {
                viewer.refresh();
            } else {
                viewer.setComparator(sorter);
            }
        }
    }
    
    public int compare(Viewer viewer, Object e1, Object e2) {
        // For example, doCompare giving 3 under DESC (-1) gives -3, which reverses the order.
        return direction*doCompare(viewer, e1, e2);
    }
     
    /**
     * Subclasses return the ascending order: negative, zero or positive.
     */
    protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
}
