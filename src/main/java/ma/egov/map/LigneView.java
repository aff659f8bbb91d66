/*
 * A compound view that inflates ligne_view into itself and shows a name and a city in two text
 * views. The views are found by position, which assumes a ScrollView holding a LinearLayout whose
 * first two children are TextViews.
 */
package ma.egov.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class LigneView extends LinearLayout{
	private TextView nom, ville;
	public LigneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(layoutInflater != null) {
			layoutInflater.inflate(R.layout.ligne_view, this, true);
		}
		// This lookup depends on that nesting in ligne_view; if the layout changes, these casts
		// fail.
		ScrollView s = (ScrollView)getChildAt(0);
		LinearLayout l = (LinearLayout)s.getChildAt(0);
		nom = (TextView)l.getChildAt(0);
		ville = (TextView)l.getChildAt(1);
	}
	
	public void setNom(String s)
	{
		this.nom.setText(s);
	}
	
	public void setVille(String s)
	{
		this.ville.setText(s);
	}
}
