/*
 * Exercises the flow designer opened from a process room. With the view in edit state, the test
 * drags a node from the palette, links it with two taps, moves it by long press, undoes, redoes,
 * deletes and clears. Each step is checked against the DesignerView's node model and its drawn
 * NodeView children. Touches are synthetic MotionEvents at cell centres, and the main looper is
 * idled between them so the view's long-press timing sees real delays. Nothing is saved, so only
 * the in-memory model is asserted.
 */
package cn.melvotra.td.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import cn.melvotra.td.AppTestSupport;
import cn.melvotra.td.R;
import cn.melvotra.td.model.NodeEntity;
import cn.melvotra.td.ui.view.DesignerView;
import cn.melvotra.td.ui.view.NodeView;

/** Issue 9 job 4: editing the shown flow with the designer's toolbar (nothing is saved). */
@RunWith(RobolectricTestRunner.class)
public class ProcessDesignerTest {

	/**
	 * Pixel centre of a grid cell. If nodeSize were 100, cell 3 would give (3 + 0.5) × 100 = 350.
	 */
	static float c(int cell) {
		return (cell + 0.5f) * NodeView.nodeSize;
	}

	/** Presses at one cell, optionally holds (long press), drags to another and releases. */
	static void drag(DesignerView w, int x0, int y0, int x1, int y1, boolean hold) {
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c(x0), c(y0), 0));
		// The finger is held 450 ms for a long press or 10 ms for a plain drag; the move and up
		// events then follow at fixed event times.
		shadowOf(Looper.getMainLooper()).idleFor(hold ? 450 : 10, TimeUnit.MILLISECONDS);
		w.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, c(x1), c(y1), 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, c(x1), c(y1), 0));
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	static NodeEntity at(DesignerView w, int x, int y) {
		// Linear search of the model by grid point; null when no node sits at that cell.
		for (Object o : w.getNodeModel().getNodeList())
			if (((NodeEntity) o).getPoint().x == x && ((NodeEntity) o).getPoint().y == y) return (NodeEntity) o;
		return null;
	}

	/** The label of the node drawn at that cell. */
	static View label(DesignerView w, int x, int y) {
		for (int i = 0; i < w.getChildCount(); i++)
			if (w.getChildAt(i) instanceof NodeView && ((NodeView) w.getChildAt(i)).getNodeEntity() == at(w, x, y))
				return ((NodeView) w.getChildAt(i)).getChildAt(1);
		return null;
	}

	/** Clicks a toolbar button, which must be on screen. */
	static void press(ProcessDesignerActivity designer, int id) {
		assertTrue("toolbar button shown", designer.findViewById(id).isShown());
		designer.findViewById(id).performClick();
	}

	@Test
	public void addLinkMoveUndoRedoDeleteAndClear() {
		ProcessFormSupport.login("chenjing@example.com");
		ProcessChatActivity chat = ProcessFormSupport.start("SYQZZLC");
		ProcessDesignerActivity designer = ProcessApprovalTest.designer(chat, R.id.process_chat_progress, 4);
		final DesignerView w = designer.designerView;
		press(designer, R.id.process_designer_edit);
		press(designer, R.id.process_designer_edit);
		// Edit is pressed twice, and after that the view's state must be 1000.
		assertEquals(1000, w.getState());
		press(designer, R.id.process_designer_indent);
		// Drags work only once isDragAllowed turns true, so the test waits for it before using the
		// palette.
		assertTrue("palette in", AppTestSupport.waitFor(() -> w.isDragAllowed(), 5000));

		drag(w, 0, 0, 3, 0, false); // a new node from the palette
		NodeEntity added = at(w, 3, 0);
		// The flow starts with four nodes, so the palette drag makes five.
		assertEquals(5, w.getNodeModel().getNodeList().size());
		ProcessApprovalTest.tap(designer, 1, 0); // link 提交申请 -> the new node
		// The first tap selects the source node, which shows on its label. The second tap on the
		// new node makes the link and clears the selection.
		assertTrue("shown selected", label(w, 1, 0).isSelected());
		ProcessApprovalTest.tap(designer, 3, 0);
		assertTrue(at(w, 1, 0).getToIds().contains(added.getNodeId()));
		assertFalse(label(w, 1, 0).isSelected());

		drag(w, 3, 0, 3, 2, true); // long press moves it
		assertEquals(added.getNodeId(), at(w, 3, 2).getNodeId());
		press(designer, R.id.process_designer_revoke);
		// Undo puts the node back at its cell before the move, and redo moves it again.
		assertEquals(added.getNodeId(), at(w, 3, 0).getNodeId());
		press(designer, R.id.process_designer_redo);
		assertEquals(added.getNodeId(), at(w, 3, 2).getNodeId());
		// a finger moving leftwards before the long-press time is no long press: the node stays
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c(3), c(2), 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, c(2), c(2), 0));
		shadowOf(Looper.getMainLooper()).idleFor(450, TimeUnit.MILLISECONDS);
		// Another move after 450 ms. The earlier leftward move already ruled out a long press, so
		// (3,2) keeps the node and (2,2) stays empty.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 460, MotionEvent.ACTION_MOVE, c(2), c(2), 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 470, MotionEvent.ACTION_UP, c(2), c(2), 0));
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		assertTrue("not moved", at(w, 3, 2) != null && at(w, 2, 2) == null);

		// In delete mode, a tap removes the node and every link that pointed to it.
		press(designer, R.id.process_designer_delete);
		ProcessApprovalTest.tap(designer, 3, 2);
		assertEquals(null, at(w, 3, 2));
		assertFalse("no link left to it", at(w, 1, 0).getToIds().contains(added.getNodeId()));

		press(designer, R.id.process_designer_clear);
		// The clear waits for a dialog; the button with this id confirms it, after which the model
		// holds no nodes.
		designer.findViewById(R.id.login_dialog_bt_find_password).performClick();
		assertEquals(0, w.getNodeModel().getNodeList().size());
	}
}
