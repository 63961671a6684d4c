/*
 * A Swing window lists the tasks reported by an NsTask connection and lets the user kill their
 * own. The constructor builds the menu, the info panel and the list, then fills the list with
 * getList, which reads ptask.getTaskTable() into parallel arrays, and displayList, which joins
 * those arrays into padded rows. Menu actions, the interval combo box and the one-second
 * NswTaskTimer all refresh through that same getList-then-displayList pair, and the timer shares
 * the count field with actionPerformed. valueChanged trims the selection to rows of this window's
 * account, and Kill passes each selected row's pid to ptask.util2.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//
// CLASS NswTask
//
public class NswTask extends JFrame
	implements ListSelectionListener, ActionListener {
	private JList list;
	private JPanel panel;
	private JLabel ltime;
	private String stime;
	private JMenu updm, killm;
	private JMenuItem upd, kill;
	private JComboBox interval;
	private String account;
	private NsTask ptask;
	/**
	 * Timer ticks counted since the last automatic refresh; a change of interval resets it to
	 * zero.
	 */
	private int count = 0;

	// Task Information
	private int NTASK = 64;
	private int task_ntask = 0;
	private String[][] task_table;
	/**
	 * Parallel arrays in which index i holds row i of task_table. Only the first task_ntask
	 * entries are current, and later entries keep whatever an earlier, longer table left there.
	 */
	private int task_pid[] = new int [NTASK];
	private int task_id[] = new int [NTASK];
	private String task_stt[] = new String [NTASK];
	private String task_cpu[] = new String [NTASK];
	private String task_name[] = new String [NTASK];
	private String task_account[] = new String [NTASK];
	private String task_client[] = new String [NTASK];


	// Constructor
	public NswTask(String account, String project, String passwd, String url, int x, int y) {
		this.account=account;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		NswTaskTimer timer = new NswTaskTimer();
		// Ticks every second while the window is shown (started below, once the window is built);
		// NswTaskTimer counts these ticks against the chosen interval.
		Timer mtimer = new Timer (1000, timer);

		// Set Title
		setTitle("Newstar Task Manager");

		ptask=new NsTask(0, null, "/tmp", account, project, passwd, url);
		// When check() returns 0, construction stops here and the frame gets no menu, list or timer.
		if ( ptask.check() == 0 ) {
			System.out.println("Error to instance Nstask");
			return;
		}

		Container c_pane = getContentPane();

		// Menu
		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);

		updm = new JMenu("Update", true);
		menubar.add(updm);
		upd = new JMenuItem("Update");
		updm.add(upd);
		upd.addActionListener(this);

		killm = new JMenu("Kill", true);
		menubar.add(killm);
		kill = new JMenuItem("Kill");
		killm.add(kill);
		kill.addActionListener(this);
		JMenuItem canc = new JMenuItem("Cancel");
		killm.add(canc);

		// Info Panel
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		c_pane.add(panel, BorderLayout.NORTH);
		JLabel linf;
		if (url!=null)
			linf = new JLabel(" Server: "+url);
		else
			linf = new JLabel(" Server: local");
		panel.add(linf, BorderLayout.NORTH);
		ltime = new JLabel(" 00:00:00");
		panel.add(ltime, BorderLayout.CENTER);
		JPanel ppan = new JPanel();
		ppan.add(new JLabel("Interval(sec):"));
		interval = new JComboBox();
		interval.addItem("No");
		interval.addItem("30");
		interval.addItem("60");
		interval.addItem("120");
		// Index 3 is "120", so the window starts with a 120-second auto-refresh. Index 0, "No",
		// turns auto-refresh off.
		interval.setSelectedIndex(3);
		ppan.add(interval);
		panel.add(ppan, BorderLayout.EAST);
		interval.addActionListener(this);

		// The header follows the column order that displayList joins. The monospaced font keeps
		// the padded columns lined up under it.
		JLabel lhead = new JLabel(" Start    CPU    Task  Account Client");
		Font font= new Font("Monospaced", Font.PLAIN, 14);
		lhead.setFont(font);
		panel.add(lhead, BorderLayout.SOUTH);


		// Make list
		list = new JList();
		JScrollPane scroll = new JScrollPane(list);
		list.setFont(font);
		c_pane.add( scroll,BorderLayout.CENTER );
		list.addListSelectionListener(this);
		setBounds(x, y, 350, 200);

		getList();
		displayList();
		// The timer runs while the window is shown; the menu may show it again after a close.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent ce) { mtimer.start(); }
		});
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(java.awt.event.WindowEvent we) { mtimer.stop(); }
		});
	}


	// Callback of action listener
	public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if ( o==upd ) {
			getList();
			displayList();
			killm.setEnabled(false);
		}
		else if ( o==kill ) {
			// List rows are built in task-array order, so list index i and task_pid[i] refer to
			// the same task. The refresh afterwards shows the result of the kills.
			for ( int i=0; i<task_ntask; i++ )
				if ( list.isSelectedIndex(i) )
					ptask.util2("/bin/kill", " "+task_pid[i]);
			getList();
			displayList();
		}
		else if ( o==interval ) {
			getList();
			displayList();
			// Resetting count makes the new interval start counting from now.
			count = 0;
		}
	}


	// Callback of list selection listener
	public void valueChanged(ListSelectionEvent e) {
		for ( int i=0; i<task_ntask; i++ ) {
			// Only rows whose account matches this window's account may stay selected, so Kill
			// only acts on the user's own tasks. A null account reaches the server as "null".
			if ( list.isSelectedIndex(i) && String.valueOf(account).trim().compareTo(task_account[i].trim()) != 0 )
				list.removeSelectionInterval(i, i);
		}
		// Kill is enabled only while at least one row of the user's own account is still selected.
		if ( list.isSelectionEmpty() ) 
			killm.setEnabled(false);
		else
			killm.setEnabled(true);
	}

	
	// Get information
	public void getList() {
		// get time
	    Calendar calendar = new GregorianCalendar();
	    int hour = calendar.get(Calendar.HOUR_OF_DAY);     
	    int minute = calendar.get(Calendar.MINUTE);        
	    int second = calendar.get(Calendar.SECOND);        
		// stime is built as " HH:MM:SS" with each part zero-padded; for example, 9:05:30 becomes "
		// 09:05:30".
		if ( hour >=10 )
			stime = " "+hour;
		else
			stime = " 0"+hour;
		if ( minute >= 10 )
			stime = stime+":"+minute;
		else
			stime = stime+":0"+minute;
		if ( second >= 10 )
			stime = stime+":"+second;
		else
			stime = stime+":0"+second;
		task_table = ptask.getTaskTable();
		// A null table is shown as an empty list.
		if ( task_table == null )
			task_ntask = 0;
		else
			task_ntask = task_table.length;
		// The arrays grow to hold a longer table.
		if ( task_ntask > NTASK ) {
			// With a 70-row table, NTASK becomes 70 and all seven arrays are replaced. Their old
			// contents are not kept, since the loop below refills every row.
			NTASK = task_ntask;
			task_pid = new int [NTASK]; task_id = new int [NTASK];
			task_stt = new String [NTASK]; task_cpu = new String [NTASK]; task_name = new String [NTASK];
			task_account = new String [NTASK]; task_client = new String [NTASK];
		}
		String pad = "        ";

		for ( int i=0; i<task_ntask; i++ ) {
			// Row columns are 0 pid, 1 start time, 2 CPU, 3 name, 4 account, 5 client and 6 id.
			// The pid and id columns must parse as int, or a NumberFormatException ends the
			// refresh.
			task_pid[i] = Integer.parseInt(task_table[i][0]);
			task_stt[i] = task_table[i][1];
			// single-digit hour: prefix a zero
			if ( task_stt[i].startsWith(":", 1) )
				task_stt[i] = "0"+task_stt[i];
			task_cpu[i] = task_table[i][2];
			task_name[i] = task_table[i][3];
			// Names shorter than 5 characters are padded to 5; for example, "ls" gets 3 spaces. A
			// name of exactly 5 characters gets substring(0,0) and stays unchanged. Accounts are
			// padded to 7 in the same way.
			if ( task_name[i].length() < 6 )
				task_name[i] = task_name[i] + pad.substring(0, 5-task_name[i].length());
			task_account[i] = task_table[i][4];
			if ( task_account[i].length() < 8 )
				task_account[i] = task_account[i] + pad.substring(0, 7-task_account[i].length());
			task_client[i] = task_table[i][5];
			task_id[i] = Integer.parseInt(task_table[i][6]);
		}
	}


	// display list
	public void displayList() {
		// The array is sized by task_ntask, so leftover array entries from a longer earlier table
		// are never shown.
		String[] data = new String[task_ntask];
		ltime.setText(stime);
		for ( int i=0; i<task_ntask; i++ ) {
			data[i] = task_stt[i]+" "+task_cpu[i]+" "+task_name[i]+" "+task_account[i]+" "+task_client[i];
		}
		list.setListData(data);
		killm.setEnabled(false);
	}

	public static void main(String args[]) {
		// With a null url the info label reads "local", and the account is null.
		NswTask taskmgr = new NswTask(null, null, null, null, 200,200);
		// Showing the frame fires componentShown, which starts the timer.
		taskmgr.show();
	}
	class NswTaskTimer implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			count++;
			// refresh interval in seconds as shown in the combo box ("No" disables it)
			int n = interval.getSelectedIndex() <= 0 ? 0 : Integer.parseInt((String)interval.getSelectedItem());
			if ( n == 0 ) return;
			// For example, with 30 selected, the refresh runs on the 30th tick.
			if ( count >= n ) {
				count = 0;
				// While a row is selected or the window is hidden, the refresh is skipped. count
				// is still reset, so the next attempt comes a full interval later.
				if ( list.isSelectionEmpty() && isShowing() ) {
					getList();
					displayList();
				}
			}
		}
	}
}
