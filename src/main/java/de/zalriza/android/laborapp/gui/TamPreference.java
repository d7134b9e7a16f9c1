/*
 * List preference for choosing the TAM number of the selected box; all instances share one static
 * TamState. The constructor reuses cached state or starts loadDefaultTam, whose TamListCallback
 * stores results via updateTamState, which posts a PreferenceRefresh to every live instance.
 * TamLoadCallback posts TamLoadSuccess or TamLoadFailure to finish the instance whose
 * pendingCallback it is. The public setEntries and setEntryValues overloads throw, so entries
 * change only through the superSet methods. A confirmed choice is written to the box and, when the
 * state belongs to that box, stored and broadcast.
 */
package de.zalriza.android.laborapp.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.zalriza.android.laborapp.R;
import de.zalriza.android.laborapp.checker.BoxApi;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.model.TamInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TamPreference extends ListPreference {
	/**
	 * One BoxApi, shared by all instances and static callers, starts the TAM list loads.
	 */
	private static BoxApi loader = new BoxApi();
	/**
	 * Shared TAM state; the code here locks on this object before reading or writing any of its
	 * fields.
	 */
	static TamState tamState = new TamState();
	private LayoutInflater inflater;
	/**
	 * Holds weak references to live instances, so registering does not keep a preference alive;
	 * cleared references are pruned on each registration.
	 */
	private static ArrayList instances = new ArrayList();
	EnabledListener enabledListener = null;

	private ViewGroup widgetFrame = null;
	private boolean loading = false;

	/**
	 * The enabled state the owner asked for; the effective state is this value and not loading.
	 */
	private boolean enabledWanted = false;
	/**
	 * The TamLoadCallback of the load in progress; posted results compare themselves against it
	 * and are dropped if it has changed.
	 */
	ResultCallback pendingCallback = null;
	
	boolean loaded = false;
	/**
	 * Created as the instance is built, so it posts to the looper of the thread that constructs
	 * the preference.
	 */
	Handler handler = new Handler();
	
	public TamPreference( Context context, boolean dontLoad ) {
		super( context );
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		registerInstance( this );
		// When loading is allowed and any box id is already stored, the cached entries are used
		// and no load starts; this checks only hasBoxId, not a match with the selected box.
		if( !dontLoad ) {
			synchronized( tamState ) {
				if( tamState.hasBoxId() ) {
					super.setEntries( tamState.buildEntries( context ) );
					super.setEntryValues( tamState.buildEntryValues( context ) );
					setSummary( tamState.selectedNumber );
					loaded = true;
					selectCurrentValue();
					return;
				}
			}
		}
		
		// Reached when dontLoad is true or when no box id is stored yet.
		loadTamEntries();
	}
	
	public void setEnabledListener( EnabledListener listener ) {
		this.enabledListener = listener;
	}
		
	public boolean isEnabledWanted() {
		return enabledWanted;
	}
	
	public void setEnabledWanted( boolean enabled ) {
		enabledWanted = enabled;
		// setEnabled is called only when the effective value changes; for example, wanting it
		// enabled while loading keeps it disabled.
		if( isEnabled() != (enabled && !loading) ) {
			setEnabled( enabled && !loading );
		}
	}
	
	private void loadTamEntries() {
		// A load already in progress is not restarted.
		if( loading ) {
			return;
		}
		
		Tr064Capabilities tr064 = ComSettingsChecker.getCapabilities();
		
		// Without the TAM feature, no load starts and only the default entry is shown.
		if( (tr064 != null) && tr064.has( Feature.TAM ) ) {
			TamLoadCallback callback = new TamLoadCallback( this );
			setLoading( true );

			// pendingCallback is set before loadDefaultTam, so any result posted for this callback
			// already matches it.
			pendingCallback = callback;
			String tamName = loadDefaultTam( getContext(), callback );
			// Null comes back both when no load was started and when the stored state belongs to
			// another box. In either case loading is undone here, and a later result for this
			// callback is ignored because pendingCallback is null.
			if( tamName == null ) {
				pendingCallback = null;
				setLoading( false );
			} else if( !TextUtils.isEmpty( tamName ) ) {
				setSummary( tamName );
			}

		} else {
			super.setEntryValues(TamState.defaultEntries);
			super.setEntries(TamState.defaultEntries);
			selectCurrentValue();
		}
	}
	
	@Override
	protected View onCreateView( ViewGroup parent ) {
		View result = inflater.inflate( getLayoutResource(), parent, false );
		
		widgetFrame = (ViewGroup) result.findViewById( android.R.id.widget_frame );
		if( widgetFrame != null ) {
			
			// A view created during loading shows the progress layout in the widget frame instead
			// of the normal widget; setLoading swaps it later.
			int layoutRes = loading ? R.layout.listitem_progress : getWidgetLayoutResource();

			if( layoutRes != 0 ) {
				inflater.inflate( layoutRes, widgetFrame );
			}
		}
		
		return result;
	}

	/**
	 * Selects the index whose value equals the stored number for the selected box. It falls back
	 * to index 0 when no box is selected, the state belongs to another box, the number is empty or
	 * the number is not among the values. Example: values {"A","B"} with stored "B" select index
	 * 1.
	 */
	final void selectCurrentValue () {
	    BoxInfo box = ComSettingsChecker.getSelectedBox();
	    String currentTam = null;
	    if( box != null ) {
	    	synchronized( tamState ) {
	    		currentTam = tamState.matchesBoxId( box.getUdn() ) ? tamState.selectedNumber : null;
	    	}
	    	
    		if( !TextUtils.isEmpty( currentTam ) ) {
        	    CharSequence[] values = getEntryValues();
        	    for( int i = 0; i < values.length; i++ ) {
        		if( values[i].equals( currentTam ) ) {
        		    setValueIndex( i >= 0 ? i : 0 );
        		    return;
        		}
        	    }
    		}
	    }
	    
	    setValueIndex( 0 );
	}
	
	/**
	 * A call with the current value does nothing; otherwise the enabled state and the widget frame
	 * follow the new loading flag.
	 */
	final void setLoading( boolean _loading ) {
		if( _loading == this.loading ) {
			return;
		}
		
		this.loading = _loading;
		setEnabled( enabledWanted && !_loading );
		
		if( widgetFrame != null ) {
			widgetFrame.removeAllViews();
			
			int layoutId = _loading ? R.layout.listitem_progress : getWidgetLayoutResource();
			if( layoutId != 0 ) {
				inflater.inflate( layoutId, widgetFrame );
			}
			
			// postInvalidate requests the redraw in a way that also works off the UI thread.
			widgetFrame.postInvalidate();
		}
	}
	
	@Override
	public void setEntryValues( int entryValuesResId ) {
		throw new IllegalStateException( "TamPreference does not allow to set entryValues array.");		
	}
	
	@Override
	public void setEntryValues( CharSequence[] entryValues ) {
		throw new IllegalStateException( "TamPreference does not allow to set entryValues array.");		
	}
	
	@Override
	public void setEntries( int entriesResId ) {
		throw new IllegalStateException( "TamPreference does not allow to set entries array.");
	}
	
	@Override
	public void setEntries( CharSequence[] entries ) {
		throw new IllegalStateException( "TamPreference does not allow to set entries array.");
	}

	// Bypass the overrides above, which refuse changes from outside
	void superSetEntryValues( CharSequence[] entryValues ) {
		super.setEntryValues( entryValues );
	}

	void superSetEntries( CharSequence[] entries ) {
		super.setEntries( entries );
	}

	@Override
	protected void onPrepareDialogBuilder( AlertDialog.Builder builder ) {
		super.onPrepareDialogBuilder(builder);
	}
	
	@Override
	protected void onDialogClosed( boolean positiveResult ) {
	    // super runs first, so getValue below already returns the value chosen in the dialog.
	    super.onDialogClosed( positiveResult );
	    if( positiveResult ) {
	        // Persist value to box
	        BoxInfo box = ComSettingsChecker.getSelectedBox();

	        if( box != null ) {
	            box.setTam( getValue() );
	            ComSettingsChecker.refreshCache( getContext() );

	            boolean reloaded = false;
	            synchronized( tamState ) {
	            	// The new number is recorded only when the shared state belongs to this box.
	            	// updateTamState with a null list then keeps the stored list, recomputes the
	            	// selection and flags from the box's new TAM, and notifies every instance.
	            	if( tamState.matchesBoxId( box.getUdn() ) ) {
	            		tamState.selectedNumber = getValue();
	            		reloaded = true;
	            	}
	            }
	            
	            
	            if( reloaded ) {
	            	updateTamState( getContext(), box, null );
	            }
	        }
	    }
	}
	
	private void scheduleRefresh() {
		handler.post( new PreferenceRefresh(this) );
	}
	
	/**
	 * Each registration first drops references whose preference has been garbage-collected, then
	 * adds the new one.
	 */
	private void registerInstance( TamPreference instance ) {
		synchronized( instances ) {
			ArrayList toRemove = new ArrayList();
			for( WeakReference iter : (ArrayList<WeakReference>) instances ) {
				if( iter.get() == null ) {
					toRemove.add( iter );
				}
			}
			
			if( toRemove.size() > 0 ) {
				instances.removeAll( toRemove );
			}
			
			if( instance != null ) {
				instances.add( new WeakReference( instance ) );
			}
		}
	}
	

	/** Static stuff for notifying all instances */
	public static void updateTamState( Context ctx, BoxInfo box, TamInfo[] tamInfos ) {
		synchronized( tamState ) {
			// A null list keeps the stored one only while the box id stays the same. Example: with
			// the state stored for box "A", an update for box "B" with null clears tamInfos and
			// ends in the default selection.
			if( (tamInfos != null) || !box.getUdn().equals( tamState.boxId ) ) {
				tamState.tamInfos = tamInfos;
			}
			
			tamState.boxId = box.getUdn();
			
			// Each enabled TAM is formatted with settings_tam_fmt and compared with the box's
			// stored TAM, and the number of enabled TAMs decides multipleTams. With one enabled
			// TAM, or none, and no match, the first enabled number, or "**600" if there is none,
			// is chosen. With several enabled and no match, selectedNumber stays null.
			if( (tamState.tamInfos != null) && (tamState.tamInfos.length > 0) ) {
				tamState.selectedNumber = null;				
				String boxTam = box.getTam();
	            String fmtNumbers = ctx.getString( R.string.settings_tam_fmt );
				String firstTam = null;
				int usedCount = 0;
				for( TamInfo iter : tamState.tamInfos ) {
					if( iter.isEnabled() ) {
						String formatted = String.format( fmtNumbers, iter.getIndex());
						if( boxTam.equals(formatted) ) {
							tamState.selectedNumber = formatted;
						}
						++usedCount;
						if( firstTam == null ) {
							firstTam = formatted;
						}
					}
				}
				
				tamState.multipleTams = usedCount > 1;
				if( !tamState.multipleTams ) {
					if( tamState.selectedNumber == null ) {
						tamState.selectedNumber = (firstTam != null) ? firstTam : "**600";
					}
				}
				
			} else {
				tamState.selectedNumber = "**600";
				tamState.multipleTams = false;
			}
		}
		
		// Notification happens after the lock is released; each live instance gets a
		// PreferenceRefresh posted to its own handler.
		notifyInstances();
	}

	private static void notifyInstances() {
		// The registry is cloned under its lock and iterated outside it, so posting the refreshes
		// does not hold that lock.
		ArrayList toNotify = new ArrayList();
		synchronized( instances ) {
			toNotify = (ArrayList<WeakReference>) instances.clone();
		}
		
		for( WeakReference iter : (ArrayList<WeakReference>) toNotify ) {
			TamPreference instance = (TamPreference) iter.get();
			if( instance != null ) {
				instance.scheduleRefresh();
			}
		}
	}
	
	/**
	 * Starts a fresh TAM load that reports through TamEnabledCallback and meanwhile returns the
	 * cached flag if the state matches the selected box, else false. The immediate answer can be
	 * stale; the callback delivers the refreshed one. A null onEnabled returns false without
	 * loading.
	 */
	public static boolean hasMultipleTams( Context ctx, ResultCallback onEnabled ) {
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		if( onEnabled != null && box != null ) {
			de.zalriza.android.tr064.BoxInfo info = box.getTr064Device();
			if( info != null && info.getCapabilities().has( Feature.TAM ) ) {
				loadDefaultTam( ctx, new TamEnabledCallback( box, onEnabled ) );
				synchronized( tamState ) {
					if( tamState.matchesBoxId( box.getUdn() ) ) {
						return tamState.multipleTams;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the cached number for the selected box while a load refreshes it. It returns null
	 * when onResult is null, no box is selected, the box's device lacks the TAM feature or the
	 * state belongs to another box.
	 */
	public static String loadDefaultTam( Context ctx, ResultCallback onResult ) {
		String result = null;
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		if( onResult != null && box != null ) {
			de.zalriza.android.tr064.BoxInfo info = box.getTr064Device();
			if( info != null && info.getCapabilities().has( Feature.TAM ) ) {
				loader.startRefresh( ctx, new TamListCallback( ctx, box, onResult ) );
				
				synchronized( tamState ) {
					if( tamState.matchesBoxId( box.getUdn() ) ) {
						result = tamState.selectedNumber;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Cache-only read with the same conditions as loadDefaultTam; it starts no load.
	 */
	public static String getSelectedNumber() {
		BoxInfo box = ComSettingsChecker.getSelectedBox();
		if( box != null ) {
			de.zalriza.android.tr064.BoxInfo info = box.getTr064Device();
			if( info != null && info.getCapabilities().has( Feature.TAM ) ) {
				synchronized( tamState ) {
					if( tamState.matchesBoxId( box.getUdn() ) ) {
						return tamState.selectedNumber;
					}
				}
			}
		}
		return null;
	}
}
