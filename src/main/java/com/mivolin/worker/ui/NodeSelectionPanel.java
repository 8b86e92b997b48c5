/*
 * Loads the nodes of type 2 for a session on a background thread and applies the result on the
 * Swing event thread through invokeLater. An empty result shows the error card with a retry
 * button. An IOException shows the error card without one and clears the selection. A non-empty
 * list refills the list model and tries to restore a saved node id. availableNodes stays
 * index-aligned with the list rows, which selectNode relies on to map a selected row back to a
 * Node, and updateButtonStates recomputes enablement from availableNodes and the row selection.
 */
package com.mivolin.worker.ui;

import com.mivolin.worker.api.ApiClient;
import com.mivolin.worker.model.Node;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Lists the nodes for a session and lets the user pick one. A card layout switches between the
 * list and an error text. The owner is notified through the select button and when a saved node
 * is restored.
 */
public class NodeSelectionPanel extends JPanel {
    private JList<String> nodeList;
    private JButton selectNodeButton;
    private JButton retryNodeButton;
    private JLabel nodeStatusLabel;
    private JPanel centerContainer;
    private CardLayout centerCardLayout;
    private JPanel nodeErrorPanel;
    private JTextArea nodeErrorTextArea;

    /**
     * Same order as the list model rows; null before any load and after an empty or failed one.
     */
    private List<Node> availableNodes;
    private Node selectedNode;
    /**
     * Consumed by the first load that returns nodes, whether or not it matches, and then reset to
     * null.
     */
    private Integer savedNodeId = null;
    /**
     * Kept so the retry button can repeat the last fetch without the owner passing the session
     * again.
     */
    private String currentSessionId = null;

    private final Callback<Node> onNodeSelected;

    /**
     * Single-method callback, so callers can pass a lambda such as the one MainGUI uses to store
     * the chosen node.
     */
    public interface Callback<T> {
        void call(T value);
    }

    public NodeSelectionPanel(Callback<Node> onNodeSelected) {
        this.onNodeSelected = onNodeSelected;
        initializeUI();
    }

    private void initializeUI() {
        setLayout(new BorderLayout(5, 5));
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "2. Node Auswahl",
                TitledBorder.LEFT, TitledBorder.TOP));

        // Status label at top
        nodeStatusLabel = new JLabel("Login erforderlich");
        nodeStatusLabel.setForeground(Color.GRAY);
        add(nodeStatusLabel, BorderLayout.NORTH);

        // Center panel with CardLayout for list/error display
        centerContainer = new JPanel();
        centerCardLayout = new CardLayout();
        centerContainer.setLayout(centerCardLayout);

        // List view
        DefaultListModel<String> listModel = new DefaultListModel<>();
        nodeList = new JList<>(listModel);
        nodeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        nodeList.setEnabled(false); // nicht benutzbar bis Nodes geladen sind
        // Intermediate events fired while a selection is still changing are skipped. Picking a row
        // only enables the button, and the owner is told nothing until the button is pressed.
        nodeList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                updateButtonStates();
            }
        });
        JScrollPane nodeScrollPane = new JScrollPane(nodeList);
        nodeScrollPane.setPreferredSize(new Dimension(650, 150));
        nodeScrollPane.setMinimumSize(new Dimension(650, 150));
        // The card names "list" and "error" must match the names passed to show elsewhere in this
        // class.
        centerContainer.add(nodeScrollPane, "list");

        // Error view
        nodeErrorPanel = new JPanel(new BorderLayout(5, 5));
        nodeErrorTextArea = new JTextArea();
        nodeErrorTextArea.setEditable(false);
        nodeErrorTextArea.setLineWrap(true);
        nodeErrorTextArea.setWrapStyleWord(true);
        nodeErrorTextArea.setBackground(new Color(255, 240, 240));
        nodeErrorTextArea.setForeground(Color.RED);
        nodeErrorTextArea.setFont(nodeErrorTextArea.getFont().deriveFont(12f));
        nodeErrorTextArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        nodeErrorTextArea.setPreferredSize(new Dimension(650, 150));
        nodeErrorTextArea.setMinimumSize(new Dimension(650, 150));
        nodeErrorPanel.add(nodeErrorTextArea, BorderLayout.CENTER);
        centerContainer.add(nodeErrorPanel, "error");

        // Show list by default
        centerCardLayout.show(centerContainer, "list");
        add(centerContainer, BorderLayout.CENTER);

        // Buttons at bottom
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        selectNodeButton = new JButton("Node auswählen");
        selectNodeButton.setEnabled(false);
        selectNodeButton.addActionListener(e -> selectNode());
        buttonPanel.add(selectNodeButton);

        retryNodeButton = new JButton("Erneut versuchen");
        retryNodeButton.setVisible(false);
        retryNodeButton.addActionListener(e -> {
            hideNodeError();
            fetchNodes(currentSessionId);
        });
        buttonPanel.add(retryNodeButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void fetchNodes(String sessionId) {
        // A null session returns without touching any state or starting a thread.
        if (sessionId == null) return;
        currentSessionId = sessionId;

        new Thread(() -> {
            try {
                // The second argument asks for nodes of type 2, the type named in the empty-result
                // message.
                List<Node> nodes = ApiClient.fetchNodes(sessionId, 2);

                if (nodes == null || nodes.isEmpty()) {
                    String errorMsg = "Keine Nodes vom Typ 2 auf dem Server konfiguriert!\n\n" +
                            "Die Session ist gültig, aber auf dem Server sind\n" +
                            "keine Nodes vom Typ 2 konfiguriert.\n\n" +
                            "Bitte konfigurieren Sie Nodes auf dem Server.";

                    SwingUtilities.invokeLater(() -> {
                        showNodeError(errorMsg, true);
                        // Nodes become unavailable, but savedNodeId is kept, so a later successful
                        // retry can still restore it.
                        availableNodes = null;
                    });
                    return;
                }

                // Stored before the model is rebuilt from the same list, so row i in nodeList
                // corresponds to availableNodes.get(i).
                availableNodes = nodes;

                SwingUtilities.invokeLater(() -> {
                    DefaultListModel<String> listModel = (DefaultListModel<String>) nodeList.getModel();
                    listModel.clear();
                    for (Node node : nodes) {
                        listModel.addElement(node.toString());
                    }

                    // Select saved node if available
                    if (savedNodeId != null) {
                        boolean foundNode = false;
                        for (int i = 0; i < availableNodes.size(); i++) {
                            Node node = availableNodes.get(i);
                            if (node.getId() == savedNodeId) {
                                // The owner is told of the restored node as if it had been
                                // selected, so saving and starting keep it.
                                selectedNode = node;
                                // Setting the row fires the selection listener, which re-runs
                                // updateButtonStates.
                                nodeList.setSelectedIndex(i);
                                nodeStatusLabel.setText("Node geladen: " + node.getClearName());
                                nodeStatusLabel.setForeground(new Color(0, 128, 0));
                                savedNodeId = null;
                                foundNode = true;
                                onNodeSelected.call(node);
                                break;
                            }
                        }
                        if (!foundNode) {
                            // The message reads savedNodeId before it is reset on the next line;
                            // for a saved id of 7 that no loaded node has, the label names 7.
                            nodeStatusLabel.setText("Gespeicherte Node-ID " + savedNodeId + " nicht gefunden - bitte neue Node auswählen");
                            nodeStatusLabel.setForeground(Color.ORANGE);
                            savedNodeId = null;
                        }
                    } else if (selectedNode == null) {
                        nodeStatusLabel.setText("Nodes geladen - bitte auswählen");
                        nodeStatusLabel.setForeground(Color.BLUE);
                    }

                    // Returns from the error card after a retry and shows the select button again,
                    // which showNodeError had hidden.
                    centerCardLayout.show(centerContainer, "list");
                    selectNodeButton.setVisible(true);
                    updateButtonStates();
                });

            } catch (IOException e) {
                System.err.println("[FEHLER] Node-Abruf fehlgeschlagen: " + e.getMessage());
                SwingUtilities.invokeLater(() -> {
                    // The selection and node list are cleared, and the error card gets no retry
                    // button, since the message asks for a new login instead.
                    selectedNode = null;
                    availableNodes = null;
                    String errorMsg = "Session ist ungültig oder abgelaufen!\n\n" +
                            "API-Fehler: " + e.getMessage() + "\n\n" +
                            "Bitte melden Sie sich erneut an.";
                    showNodeError(errorMsg, false);
                    updateButtonStates();
                });
            }
        }).start();
    }

    /**
     * The select button is hidden while the error is shown; hideNodeError or a successful load
     * brings it back.
     */
    public void showNodeError(String errorMessage, boolean showRetryButton) {
        nodeErrorTextArea.setText(errorMessage);
        retryNodeButton.setVisible(showRetryButton);
        selectNodeButton.setVisible(false);
        centerCardLayout.show(centerContainer, "error");
        nodeStatusLabel.setText("Fehler beim Laden der Nodes");
        nodeStatusLabel.setForeground(Color.RED);
    }

    /**
     * Leaves the status label and error text unchanged.
     */
    public void hideNodeError() {
        retryNodeButton.setVisible(false);
        selectNodeButton.setVisible(true);
        centerCardLayout.show(centerContainer, "list");
    }

    /**
     * Maps the selected row back to availableNodes by index; with no row selected the index is -1
     * and nothing happens. With three nodes and the second row picked, index 1 yields
     * availableNodes.get(1), which is stored and passed to the owner.
     */
    private void selectNode() {
        int selectedIndex = nodeList.getSelectedIndex();
        if (selectedIndex >= 0 && selectedIndex < availableNodes.size()) {
            selectedNode = availableNodes.get(selectedIndex);
            System.out.println("[NODE] Ausgewaehlt");
            nodeStatusLabel.setText("Node ausgewählt: " + selectedNode.getClearName());
            nodeStatusLabel.setForeground(new Color(0, 128, 0));
            updateButtonStates();
            onNodeSelected.call(selectedNode);
        }
    }

    /**
     * The list is enabled whenever nodes are loaded, and the button also needs a selected row:
     * with nodes loaded but index -1, the list is enabled and the button stays off.
     */
    private void updateButtonStates() {
        boolean hasNodes = availableNodes != null && !availableNodes.isEmpty();
        nodeList.setEnabled(hasNodes);
        selectNodeButton.setEnabled(hasNodes && nodeList.getSelectedIndex() >= 0);
    }

    public Node getSelectedNode() {
        return selectedNode;
    }

    /**
     * Only sets the field; the list selection, status label and callback are untouched.
     */
    public void setSelectedNode(Node node) {
        this.selectedNode = node;
    }

    /**
     * Takes effect on the next fetch that returns nodes; it does not search the current list.
     */
    public void setSavedNodeId(Integer nodeId) {
        this.savedNodeId = nodeId;
    }
}
