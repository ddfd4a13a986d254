/*
 * Holds a kind tag plus two integers, start and end, whose meaning depends on kind; toString
 * renders them in one of three labelled formats and falls back to Object.toString for every other
 * kind.
 */
package app.view;

public class RequestState {
	public final int kind;
	public int start;
	public int end;
	
	public RequestState(final int kind) {
		this.kind = kind;
	}
	
	@Override
	public String toString() {
		switch (kind) {
			case 1:
				return new StringBuilder("LayoutState{mAvailable=").append(0).append(", mCurrentPosition=")
					.append(0).append(", mItemDirection=").append(0).append(", mLayoutDirection=").append(0)
					.append(", mStartLine=").append(start).append(", mEndLine=").append(end)
					.append('}').toString();
			
			case 2:
				// Only start values 1 and 2 get state names; any other value, including the
				// default 0, prints as "null".
				return new StringBuilder("WatchFace{state=")
					.append(start == 1 ? "INSTALLED" : start == 2 ? "NOT_INSTALLED" : "null")
					.append(", id=").append(end).append('}').toString();
			
			case 5:
				return new StringBuilder("FileRequestInfo{taskID=").append(start)
					.append(", offset=").append(end).append('}').toString();
		}
		
		return super.toString();
	}
	
	public RequestState(int start, int end) {
		this.kind = 4;
		
		this.start = start;
		this.end = end;
	}
}
