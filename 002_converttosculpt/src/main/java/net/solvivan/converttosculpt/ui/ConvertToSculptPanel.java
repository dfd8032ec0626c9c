/*
 * Builds a Swing panel that loads shapes from X3D, VRML or OBJ files, lists them, and turns the
 * selected shape into an image drawn by MeshUtil.drawMesh, which can be saved as PNG or, on the
 * force tab, also as a mesh file. The load buttons in the file row call actionPerformed, which
 * picks a file with the shared chooser and hands it to loadFile; loadFile fills meshDataList and
 * the list widget, and selecting a list entry sets meshData through updateListItem. Both tabs read
 * meshData, the shared renderingConf filled from the input fields, and the optional size from
 * inputSizeInfoPanel. A file must therefore be loaded and a shape selected before Convert does
 * more than show a message. Each tab keeps its own last image, and the force tab also keeps the
 * last converted mesh for its save buttons.
 */
package net.solvivan.converttosculpt.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.solvivan.converttosculpt.data.BMath;
import net.solvivan.converttosculpt.data.BVector3d;
import net.solvivan.converttosculpt.data.MeshData;
import net.solvivan.converttosculpt.data.SizeInfo;
import net.solvivan.converttosculpt.datainputpanel.DIPInfo;
import net.solvivan.converttosculpt.datainputpanel.DIPInfoInteger;
import net.solvivan.converttosculpt.datainputpanel.DataInputPanel;
import net.solvivan.converttosculpt.exception.InvalidArgumentException;
import net.solvivan.converttosculpt.exception.InvalidMeshDataException;
import net.solvivan.converttosculpt.exception.InvalidX3dException;
import net.solvivan.converttosculpt.logic.MeshConverter;
import net.solvivan.converttosculpt.logic.MeshConverterObj;
import net.solvivan.converttosculpt.logic.MeshConverterVrml;
import net.solvivan.converttosculpt.logic.MeshConverterX3d;
import net.solvivan.converttosculpt.logic.MeshUtil;
import net.solvivan.converttosculpt.logic.RenderingConf;

public class ConvertToSculptPanel extends JPanel implements ActionListener {
	/**
	 * Width and height of the blank image each tab shows before its first conversion.
	 */
	public final static int GRID_SIZE = 32;

	private JFileChooser fileChooser;

	private RenderingConf renderingConf;

	/**
	 * Shape currently chosen in the list, which both tabs convert; it is null until a shape is
	 * selected and is reset to null at the start of every load.
	 */
	private MeshData meshData;

	/**
	 * Shapes read from the last loaded file; the list widget shows them at the same indices, which
	 * updateListItem relies on.
	 */
	private List<MeshData> meshDataList;

	private DataInputPanel dipRenderingConf;

	private FileSelectPanel fileSelectPanel;

	private JList listShapes;

	private InputSizeInfoPanel inputSizeInfoPanel;

	private DisplaySizeInfoPanel displaySizeInfoPanel;

	/**
	 * Maps the type strings passed to loadFile and used by the force tab's save buttons to the
	 * converter that reads or writes that format.
	 */
	private HashMap<String, MeshConverter> meshConverterMap = new HashMap<String, MeshConverter>();

	/**
	 * The keys registered here must match the strings actionPerformed passes to loadFile and the
	 * ones the force tab's save handlers look up; an unregistered key makes loadFile throw.
	 */
	public ConvertToSculptPanel(JFileChooser fileChooser) {
		meshConverterMap.put("x3d", new MeshConverterX3d());
		meshConverterMap.put("vrml", new MeshConverterVrml());
		meshConverterMap.put("obj", new MeshConverterObj());
		this.fileChooser = fileChooser;
		initialize();
	}

	private void initialize() {
		renderingConf = new RenderingConf();
		meshDataList = new ArrayList<MeshData>();
		// DataInputPanel
		DIPInfo[] dipInfo = new DIPInfo[4];
		// The order of these four fields fixes the order of getValues(), which both convert
		// handlers read as index 0 = X vertices, 1 = Y vertices, 2 = width, 3 = height and cast to
		// Integer.
		dipInfo[0] = new DIPInfoInteger("Number of X vertex",
				String.valueOf(renderingConf.getVertexNumX()));
		dipInfo[1] = new DIPInfoInteger("Number of Y vertex",
				String.valueOf(renderingConf.getVertexNumY()));
		dipInfo[2] = new DIPInfoInteger("Image width", String
				.valueOf(renderingConf.getImageWidth()));
		dipInfo[3] = new DIPInfoInteger("Image height", String
				.valueOf(renderingConf.getImageHeight()));
		dipRenderingConf = new DataInputPanel(dipInfo);
		dipRenderingConf.setShowButtons(false);

		fileSelectPanel = new FileSelectPanel();

		displaySizeInfoPanel = new DisplaySizeInfoPanel();

		inputSizeInfoPanel = new InputSizeInfoPanel();

		listShapes = new JList();
		listShapes.setVisibleRowCount(3);
		// Every selection change, including the one loadFile makes, goes through updateListItem;
		// when the selection is cleared getSelectedIndex returns -1, which updateListItem ignores.
		listShapes.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateListItem(listShapes.getSelectedIndex());
			}
		});
		JScrollPane panelListShapes = new JScrollPane(listShapes);

		JSeparator separator1 = new JSeparator();
		JSeparator separator2 = new JSeparator();
		JSeparator separator3 = new JSeparator();

		separator1.setPreferredSize(new Dimension(1, 10));
		separator2.setPreferredSize(new Dimension(1, 10));
		separator3.setPreferredSize(new Dimension(1, 10));
		JLabel labelShapeList = new JLabel("Shapes list");
		JLabel labelConvertOption = new JLabel("Convert option");
		JLabel labelSculptedTexture = new JLabel("Sculpted Texture");

		JTabbedPane convertPanel = new JTabbedPane();
		StandardConvertPanel standardConvertPanel = new StandardConvertPanel();
		ForceConvertPanel forceConvertPanel = new ForceConvertPanel();

		convertPanel.addTab("StandartConvert", standardConvertPanel);
		convertPanel.addTab("ForceConvert", forceConvertPanel);

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		// One two-column grid runs top to bottom: file row, separator, label, list beside the
		// measured size, separator, label, rendering fields beside the size input, separator,
		// label, then the tab pane. Full-width rows use gridwidth 2 and the paired rows reset it
		// to 1.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbl.setConstraints(fileSelectPanel, gbc);
		gbc.gridy++;
		gbl.setConstraints(separator1, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelShapeList, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbl.setConstraints(panelListShapes, gbc);
		gbc.gridx++;
		gbl.setConstraints(displaySizeInfoPanel, gbc);
		gbc.gridx--;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbl.setConstraints(separator2, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelConvertOption, gbc);
		gbc.gridy++;
		gbc.gridwidth = 1;
		gbl.setConstraints(dipRenderingConf, gbc);
		gbc.gridx++;
		gbl.setConstraints(inputSizeInfoPanel, gbc);
		gbc.gridx--;
		gbc.gridy++;
		gbc.gridwidth = 2;
		gbl.setConstraints(separator3, gbc);
		gbc.gridy++;
		gbl.setConstraints(labelSculptedTexture, gbc);
		gbc.gridy++;
		// Only the tab pane gets vertical weight, so extra height goes to the image area.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbl.setConstraints(convertPanel, gbc);

		setLayout(gbl);

		add(fileSelectPanel);
		add(separator1);
		add(labelShapeList);
		add(panelListShapes);
		add(displaySizeInfoPanel);
		add(separator2);
		add(labelConvertOption);
		add(dipRenderingConf);
		add(inputSizeInfoPanel);
		add(separator3);
		add(labelSculptedTexture);
		add(convertPanel);

	}

	/**
	 * Handles the three load buttons of FileSelectPanel; cancelling the chooser loads nothing. Any
	 * exception from loading, including an unknown format, is shown in a dialog and its stack
	 * trace printed, so the panel stays usable.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getActionCommand().equals("load x3d")) {
				if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					File inputFile = fileChooser.getSelectedFile();
					loadFile(inputFile,"x3d");
				}
			} else if (e.getActionCommand().equals("load vrml")) {
				if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					File inputFile = fileChooser.getSelectedFile();
					loadFile(inputFile,"vrml");
				}
			} else if (e.getActionCommand().equals("load obj")) {
				if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
					File inputFile = fileChooser.getSelectedFile();
					loadFile(inputFile,"obj");
				}
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces the shape list with the shapes read from file. On IOException or
	 * InvalidMeshDataException the file name and list are emptied before the exception is
	 * rethrown. The stream is closed in every case.
	 */
	private void loadFile(File file, String type) throws IOException,
			InvalidX3dException {
		// A 1 MiB buffer wraps the file stream; the file is opened before the try, so a file that
		// cannot be opened throws before any state is cleared.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				file), 1048576);
		try {
			// The list is cleared before reading so shapes from the previous file never mix with
			// new ones, even if reading fails partway. The current mesh goes with it.
			meshDataList.clear();
			meshData = null;
			ArrayList<String> messages = new ArrayList<String>();
			// An unregistered type throws here, after the list has already been cleared.
			MeshConverter meshConverter = meshConverterMap.get(type);
			if (meshConverter == null){
				throw new InvalidArgumentException("invalid type");
			}
			// The converter appends shapes to meshDataList and warnings to messages; each warning
			// is shown in its own dialog only after reading finishes.
			meshConverter.readMeshData(in, meshDataList, messages);
			for (String msg : messages) {
				JOptionPane.showMessageDialog(this, msg);
			}

			// The path is shown only once reading has succeeded.
			fileSelectPanel.setFileName(file.toString());

			ArrayList<String> listitems = new ArrayList<String>();
			for (MeshData md : meshDataList) {
				String name = md.getName();
				// Shapes without a name still get a row so list indices stay aligned with
				// meshDataList.
				if (name == null || name.length() == 0) {
					name = "Unnamed";
				}
				listitems.add(name);
			}
			listShapes.setListData(listitems.toArray());
			listShapes.setVisibleRowCount(3);
			// setListData clears the selection, so setSelectedIndex fires the listener; together
			// with the direct call that follows, meshData ends up pointing at the first shape. A
			// file with no shapes leaves meshData null.
			if (meshDataList.size() > 0) {
				listShapes.setSelectedIndex(0);
				updateListItem(0);
			}
		} catch (IOException e) {
			fileSelectPanel.setFileName("");
			listShapes.setListData(new Object[0]);
			throw e;
		} catch (InvalidMeshDataException e) {
			fileSelectPanel.setFileName("");
			listShapes.setListData(new Object[0]);
			throw e;
		} finally {
			in.close();
		}
	}

	/**
	 * Indices outside the list, such as -1 for no selection, are ignored. The size display changes
	 * only when the shape has coordinates, but meshData is set either way, so such a shape still
	 * reaches convert, which then reports what it lacks.
	 */
	private void updateListItem(int selectedItem) {
		if (0 <= selectedItem && selectedItem < meshDataList.size()) {
			MeshData md = meshDataList.get(selectedItem);
			if (md.getCoordinate() != null) {
				SizeInfo si = MeshUtil.calcSizeInfo(md);
				displaySizeInfoPanel.setSizeInfo(si);
			}
			meshData = md;
		}
	}

	/**
	 * Tab that draws the selected shape's mesh into an image and saves that image as PNG.
	 */
	class StandardConvertPanel extends JPanel implements ActionListener {
		private GraphView graphView;

		/**
		 * Last image shown and the one Save writes; it stays the blank 32 by 32 image until a
		 * conversion succeeds.
		 */
		private BufferedImage imageData;

		public StandardConvertPanel() {
			makeLayout();
		}

		private void makeLayout() {
			// 画像の生成
			imageData = new BufferedImage(GRID_SIZE, GRID_SIZE,
					BufferedImage.TYPE_INT_RGB);

			// 画像表示
			graphView = new GraphView();
			graphView.setImage(imageData);

			JButton convertButton = new JButton("Convert");
			JButton saveButton = new JButton("Save PNG");

			convertButton.setActionCommand("convert");
			saveButton.setActionCommand("save");

			convertButton.addActionListener(this);
			saveButton.addActionListener(this);

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			// The image view spans four rows and takes all extra space; the buttons stack in the
			// second column.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 4;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbl.setConstraints(graphView, gbc);
			gbc.gridx++;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridheight = 1;
			gbl.setConstraints(convertButton, gbc);
			gbc.gridy++;
			gbl.setConstraints(saveButton, gbc);

			setLayout(gbl);

			add(graphView);
			add(convertButton);
			add(saveButton);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				if (e.getActionCommand().equals("convert")) {
					if (meshData == null) {
						JOptionPane.showMessageDialog(this,
								"MeshData is not loaded.");
					} else if (dipRenderingConf.isValidData()) {
						// Field values are copied into the shared renderingConf, so the settings
						// of the last Convert on either tab persist there.
						Object[] values = dipRenderingConf.getValues();
						renderingConf.setVertexNumX((Integer) values[0]);
						renderingConf.setVertexNumY((Integer) values[1]);
						renderingConf.setImageWidth((Integer) values[2]);
						renderingConf.setImageHeight((Integer) values[3]);
						// sizeInfo may be null, in which case convert normalizes from the mesh
						// itself.
						SizeInfo sizeInfo = inputSizeInfoPanel.getSizeInfo();

						convert(meshData, renderingConf, sizeInfo);
					} else {
						JOptionPane.showMessageDialog(this,
								"Inputed data is invalid.");
					}
				} else if (e.getActionCommand().equals("save")) {
					if (imageData != null) {
						if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
							File outputFile = fileChooser.getSelectedFile();
							// Appends .png unless the last four characters already match
							// case-insensitively: "out" becomes "out.png" while "OUT.PNG" is kept.
							String fname = outputFile.getAbsolutePath();
							if (fname.length() > 4) {
								String suffix = fname.substring(
										fname.length() - 4, fname.length())
										.toLowerCase();
								if (!suffix.equals(".png")) {
									outputFile = new File(fname + ".png");
								}
							}
							// An existing file is written only after confirmation; answering No
							// leaves both the file and imageData unchanged.
							if (outputFile.exists()) {
								String msg = "A file named \""
										+ outputFile.getName()
										+ "\" already exists.  Do you want to replace it?";
								if (JOptionPane.showConfirmDialog(this, msg,
										"Select", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
									ImageIO.write(imageData, "png", outputFile);
								}
							} else {
								ImageIO.write(imageData, "png", outputFile);
							}
						}
					}
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
				ex.printStackTrace();
			}
		}

		/**
		 * Builds a small image with one pixel per mesh vertex, then scales it to the requested
		 * image size. All four index and coordinate arrays must be present; a missing one shows a
		 * message and leaves the previous image in place.
		 */
		private void convert(MeshData md, RenderingConf rc, SizeInfo sizeInfo) {
			// 画像の生成
			BufferedImage tmp = new BufferedImage(rc.getVertexNumX(), rc
					.getVertexNumY(), BufferedImage.TYPE_INT_RGB);
			BufferedImage out = new BufferedImage(rc.getImageWidth(), rc
					.getImageHeight(), BufferedImage.TYPE_INT_RGB);

			// Normalization below is applied to tmd, the instance built from md, rather than to md
			// itself.
			MeshData tmd = new MeshData(md);
			if (tmd.getCoordIndex() == null) {
				JOptionPane.showMessageDialog(this, tmd.getName()
						+ " does not contain coordIndex.");
				return;
			}
			if (tmd.getCoordinate() == null) {
				JOptionPane.showMessageDialog(this, tmd.getName()
						+ " does not contain coordinate.");
				return;
			}
			if (tmd.getTexCoordIndex() == null) {
				JOptionPane.showMessageDialog(this, tmd.getName()
						+ " does not contain texCoordIndex.");
				return;
			}
			if (tmd.getTexCoordinate() == null) {
				JOptionPane.showMessageDialog(this, tmd.getName()
						+ " does not contain texCoordinate.");
				return;
			}

			// A size from the input panel fixes the normalization range; otherwise
			// autoNormalizeCoordinate derives it from the mesh.
			if (sizeInfo != null) {
				MeshUtil.normalizeCoordinate(tmd, sizeInfo);
			} else {
				MeshUtil.autoNormalizeCoordinate(tmd);
			}
			MeshUtil.drawMesh(tmd, tmp, rc.getVertexNumX(), rc.getVertexNumY());

			// 表示用画像の生成
			int oX = (int) Math.round(rc.getImageWidth()
					/ (rc.getVertexNumX() - 1) / 2.0);
			int oY = (int) Math.round(rc.getImageHeight()
					/ (rc.getVertexNumY() - 1) / 2.0);
			Graphics g = out.getGraphics();
			// The target box starts at y = height + oY and has a negative height, so the small
			// image is drawn upward from the bottom edge, and it is widened by oX on each side.
			// With 512 pixels and 33 vertices the box spans 528 pixels, 16 per source pixel, so
			// the first and last pixel centres fall on the edges at 0 and 512.
			g.drawImage(tmp, -oX, out.getHeight() + oY, out.getWidth() + oX * 2,
					-out.getHeight() - oY * 2, null);
			g.dispose();

			// 結果を反映
			imageData = out;
			graphView.setImage(out);
			validate();
			repaint();
		}
	}

	/**
	 * Tab that builds a new grid of vertices from the shape with BMath.calcSphereMap around a
	 * centre point and rotation, draws that grid like the standard tab, and can save the image or
	 * the new mesh.
	 */
	class ForceConvertPanel extends JPanel implements ActionListener {
		private GraphView graphView;

		private BufferedImage imageData;

		/**
		 * Mesh built by the last successful conversion; the three mesh save buttons do nothing
		 * while it is null.
		 */
		private MeshData convertedMeshData;

		private InputVector3dPanel inputCenterPanel;

		private InputVector3dPanel inputAxisPanel;

		public ForceConvertPanel() {
			makeLayout();
		}

		private void makeLayout() {
			// 画像の生成
			imageData = new BufferedImage(GRID_SIZE, GRID_SIZE,
					BufferedImage.TYPE_INT_RGB);

			// 画像表示
			graphView = new GraphView();
			graphView.setImage(imageData);

			inputCenterPanel = new InputVector3dPanel("Center point",
					"Use SizeInfo's center");
			inputAxisPanel = new InputVector3dPanel("Rotate axis", "Use default");

			JButton convertButton = new JButton("Convert");
			JButton saveButton = new JButton("Save PNG");
			JButton saveVrmlButton = new JButton("Save VRML 1.0");
			JButton saveX3dButton = new JButton("Save X3D");
			JButton saveObjButton = new JButton("Save OBJ");

			convertButton.setActionCommand("convert");
			saveButton.setActionCommand("save");
			saveVrmlButton.setActionCommand("save vrml");
			saveX3dButton.setActionCommand("save x3d");
			saveObjButton.setActionCommand("save obj");

			convertButton.addActionListener(this);
			saveButton.addActionListener(this);
			saveVrmlButton.addActionListener(this);
			saveX3dButton.addActionListener(this);
			saveObjButton.addActionListener(this);

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			// The image view spans six rows; the centre and axis inputs take columns 1 and 2 over
			// five rows; the five buttons stack in column 3.
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 6;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbl.setConstraints(graphView, gbc);
			gbc.gridx++;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridheight = 5;
			gbl.setConstraints(inputCenterPanel, gbc);
			gbc.gridx++;
			gbl.setConstraints(inputAxisPanel, gbc);
			gbc.gridx++;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridheight = 1;
			gbl.setConstraints(convertButton, gbc);
			gbc.gridy++;
			gbl.setConstraints(saveButton, gbc);
			gbc.gridy++;
			gbl.setConstraints(saveVrmlButton, gbc);
			gbc.gridy++;
			gbl.setConstraints(saveX3dButton, gbc);
			gbc.gridy++;
			gbl.setConstraints(saveObjButton, gbc);

			setLayout(gbl);

			add(inputCenterPanel);
			add(inputAxisPanel);
			add(graphView);
			add(convertButton);
			add(saveButton);
			add(saveVrmlButton);
			add(saveX3dButton);
			add(saveObjButton);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				if (e.getActionCommand().equals("convert")) {
					if (meshData == null) {
						JOptionPane.showMessageDialog(this,
								"MeshData is not loaded.");
					} else if (dipRenderingConf.isValidData()) {
						Object[] values = dipRenderingConf.getValues();
						renderingConf.setVertexNumX((Integer) values[0]);
						renderingConf.setVertexNumY((Integer) values[1]);
						renderingConf.setImageWidth((Integer) values[2]);
						renderingConf.setImageHeight((Integer) values[3]);
						SizeInfo sizeInfo = inputSizeInfoPanel.getSizeInfo();

						convert(meshData, renderingConf, sizeInfo);
					} else {
						JOptionPane.showMessageDialog(this,
								"Inputed data is invalid.");
					}
				} else if (e.getActionCommand().equals("save")) {
					if (imageData != null) {
						// getSaveTargetFile returns null on cancel or when overwriting is
						// declined, and nothing is written then.
						File outputFile = getSaveTargetFile(".png");
						if (outputFile != null) {
							ImageIO.write(imageData, "png", outputFile);
						}
					}
				} else if (e.getActionCommand().equals("save vrml")) {
					if (convertedMeshData != null) {
						File outputFile = getSaveTargetFile(".wrl");
						if (outputFile != null) {
							// The stream is closed in finally even if writing fails, and the
							// failure still reaches the dialog below.
							FileOutputStream out = new FileOutputStream(
									outputFile);
							try {
								// These keys are the ones registered in the constructor.
								meshConverterMap.get("vrml").writeMeshData(
										convertedMeshData, out);
							} finally {
								out.close();
							}
						}
					}
				} else if (e.getActionCommand().equals("save x3d")) {
					if (convertedMeshData != null) {
						File outputFile = getSaveTargetFile(".x3d");
						if (outputFile != null) {
							FileOutputStream out = new FileOutputStream(
									outputFile);
							try {
								meshConverterMap.get("x3d").writeMeshData(
										convertedMeshData, out);
							} finally {
								out.close();
							}
						}
					}
				} else if (e.getActionCommand().equals("save obj")) {
					if (convertedMeshData != null) {
						File outputFile = getSaveTargetFile(".obj");
						if (outputFile != null) {
							FileOutputStream out = new FileOutputStream(
									outputFile);
							try {
								meshConverterMap.get("obj").writeMeshData(
										convertedMeshData, out);
							} finally {
								out.close();
							}
						}
					}
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
				ex.printStackTrace();
			}
		}

		/**
		 * Only coordIndex and coordinate are checked here, not the texture arrays the standard tab
		 * requires.
		 */
		private void convert(MeshData md, RenderingConf rc, SizeInfo sizeInfo) {
			// 画像の生成
			BufferedImage tmp = new BufferedImage(rc.getVertexNumX(), rc
					.getVertexNumY(), BufferedImage.TYPE_INT_RGB);
			BufferedImage out = new BufferedImage(rc.getImageWidth(), rc
					.getImageHeight(), BufferedImage.TYPE_INT_RGB);

			if (md.getCoordIndex() == null) {
				JOptionPane.showMessageDialog(this, md.getName()
						+ " does not contain coordIndex.");
				return;
			}
			if (md.getCoordinate() == null) {
				JOptionPane.showMessageDialog(this, md.getName()
						+ " does not contain coordinate.");
				return;
			}

			// A null centre from the input panel means the midpoint of the bounding box, taken
			// from the entered size or else measured from the mesh: minX -2 and maxX 4 give
			// center.x = 1.
			BVector3d center = inputCenterPanel.getVector3d();
			if (center == null) {
				center = new BVector3d();
				SizeInfo si;
				if (sizeInfo != null) {
					si = sizeInfo;
				} else {
					si = MeshUtil.calcSizeInfo(md);

				}
				center.x = (si.getMinX() + si.getMaxX()) / 2.0;
				center.y = (si.getMinY() + si.getMaxY()) / 2.0;
				center.z = (si.getMinZ() + si.getMaxZ()) / 2.0;
			}

			// Axis input is in degrees and is converted to radians, so 90 becomes about 1.5708; a
			// null input uses a freshly constructed BVector3d.
			BVector3d axisAngle = inputAxisPanel.getVector3d();
			if (axisAngle == null) {
				axisAngle = new BVector3d();
			} else {
				axisAngle.scale(Math.PI / 180.0);
			}

			// The grid has one column fewer than the configured X vertex count but the full Y
			// count: 33 by 33 gives a 32 by 33 array. Every cell is allocated before calcSphereMap
			// fills it.
			int numX = rc.getVertexNumX() - 1;
			int numY = rc.getVertexNumY();
			BVector3d[][] vertices = new BVector3d[numX][numY];
			for (int i = 0; i < numX; i++) {
				for (int j = 0; j < numY; j++) {
					vertices[i][j] = new BVector3d();
				}
			}

			BMath.calcSphereMap(vertices, numX, numY, md, center, axisAngle);
			// Normalization is applied to tmpMeshData, the instance built from convertedMeshData,
			// not to convertedMeshData itself, which is what the mesh save buttons write; drawMesh
			// still gets the full configured vertex counts.
			MeshData convertedMeshData = MeshUtil.convertBVector3dToMeshData(md
					.getName(), vertices, numX, numY, true);
			MeshData tmpMeshData = new MeshData(convertedMeshData);

			if (sizeInfo != null) {
				MeshUtil.normalizeCoordinate(tmpMeshData, sizeInfo);
			} else {
				MeshUtil.autoNormalizeCoordinate(tmpMeshData);
			}

			MeshUtil.drawMesh(tmpMeshData, tmp, rc.getVertexNumX(), rc
					.getVertexNumY());

			// 表示用画像の生成
			int oX = (int) Math.round(rc.getImageWidth()
					/ (rc.getVertexNumX() - 1) / 2.0);
			int oY = (int) Math.round(rc.getImageHeight()
					/ (rc.getVertexNumY() - 1) / 2.0);
			Graphics g = out.getGraphics();
			g.drawImage(tmp, -oX, out.getHeight() + oY, out.getWidth() + oX * 2,
					-out.getHeight() - oY * 2, null);
			g.dispose();

			// 結果を反映
			imageData = out;
			graphView.setImage(out);
			// The field is assigned only at the end, so an early return above keeps the mesh from
			// the previous conversion available for saving.
			this.convertedMeshData = convertedMeshData;
			validate();
			repaint();
		}
	}

	/**
	 * Row with the read-only path of the loaded file and the three load buttons, whose commands go
	 * to the outer panel's actionPerformed.
	 */
	class FileSelectPanel extends JPanel {
		JTextField fieldFileName;

		public FileSelectPanel() {
			makeLayout();
		}

		private void makeLayout() {
			JLabel labelInputFile = new JLabel("Input file");
			fieldFileName = new JTextField();
			// Only loadFile changes the text, setting it on success and blanking it on read
			// failure.
			fieldFileName.setEditable(false);
			JButton buttonLoadX3d = new JButton("Load X3D");
			buttonLoadX3d.setActionCommand("load x3d");
			buttonLoadX3d.addActionListener(ConvertToSculptPanel.this);
			JButton buttonLoadVrml = new JButton("Load VRML");
			buttonLoadVrml.setActionCommand("load vrml");
			buttonLoadVrml.addActionListener(ConvertToSculptPanel.this);
			JButton buttonLoadObj = new JButton("Load Obj");
			buttonLoadObj.setActionCommand("load obj");
			buttonLoadObj.addActionListener(ConvertToSculptPanel.this);

			GridBagConstraints gbc = new GridBagConstraints();
			GridBagLayout gbl = new GridBagLayout();

			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbl.setConstraints(labelInputFile, gbc);
			gbc.gridx++;
			gbc.weightx = 1.0;
			gbl.setConstraints(fieldFileName, gbc);
			gbc.gridx++;
			gbc.weightx = 0.0;
			gbl.setConstraints(buttonLoadX3d, gbc);
			gbc.gridy++;
			gbl.setConstraints(buttonLoadVrml, gbc);
			gbc.gridy++;
			gbl.setConstraints(buttonLoadObj, gbc);

			setLayout(gbl);

			add(labelInputFile);
			add(fieldFileName);
			add(buttonLoadX3d);
			add(buttonLoadVrml);
			add(buttonLoadObj);
		}

		private void setFileName(String fileName) {
			this.fieldFileName.setText(fileName);
		}
	}
	
	/**
	 * Asks for a save target with the shared chooser and returns null on cancel or when the user
	 * declines to overwrite. The extension is appended unless the path already ends with it,
	 * compared case-insensitively: "/tmp/model" with ".wrl" becomes "/tmp/model.wrl", while
	 * "/tmp/MODEL.WRL" is kept. A path no longer than the extension always gets it appended.
	 */
	public File getSaveTargetFile(String extension) {
		if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			File outputFile = fileChooser.getSelectedFile();
			String fname = outputFile.getAbsolutePath();
			if (fname.length() > extension.length()) {
				String suffix = fname.substring(fname.length()
						- extension.length(), fname.length()).toLowerCase();
				if (!suffix.equals(extension)) {
					outputFile = new File(fname + extension);
				}
			} else {
				outputFile = new File(fname + extension);
			}
			if (outputFile.exists()) {
				String msg = "A file named \""
						+ outputFile.getName()
						+ "\" already exists.  Do you want to replace it?";
				if (JOptionPane.showConfirmDialog(this, msg,
						"Select", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					return outputFile;
				} else {
					return null;
				}
			} else {
				return outputFile;
			}
		} else {
			return null;
		}
	}
}
