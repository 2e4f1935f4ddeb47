/*
 * Holds the fields of one ScrollMenu entry. reset, run by the constructor, restores defaults in
 * which -1 marks an unset index, slot, target or label id.
 */
package unnamed;

public class SlotState {
	public byte flag;
	public String label;
	public byte kind;
	public byte subKind;
	public int index;
	public int count;
	public int slot;
	public int target;
	public int extra;
	public int rightLabelId;
	public int leftLabelId;
	final ScrollMenu owner;

	public SlotState(ScrollMenu owner) {
		this.owner = owner;
		reset();
	}

	public void reset() {
		label = null;
		flag = 0;
		kind = 0;
		subKind = (byte) -1;
		slot = -1;
		target = -1;
		count = 0;
		index = -1;
		extra = 0;
		rightLabelId = -1;
		leftLabelId = -1;
	}
}
