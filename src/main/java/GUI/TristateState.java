/*
 * Cycles a tri-state value: next() moves SELECTED to DESELECTED, then to INDETERMINATE, then back
 * to SELECTED.
 */
package GUI;

public enum TristateState
{
	SELECTED
	{
		public TristateState next() { return DESELECTED; }
	},
	INDETERMINATE
	{
		public TristateState next() { return SELECTED; }
	},
	DESELECTED
	{
		public TristateState next() { return INDETERMINATE; }
	};
	
	public abstract TristateState next();
	
}
