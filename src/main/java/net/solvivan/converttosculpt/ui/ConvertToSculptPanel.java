/*
 * Builds a Swing panel that reads a 3D mesh file through one of three format converters, lists the
 * shapes it holds, and turns the selected shape into a sculpt texture image in one of four tabs.
 * The load buttons in FileSelectPanel call this panel's actionPerformed, which passes the chosen
 * file to loadFile to fill meshDataList. Picking a list row goes through updateListItem, which
 * makes that entry the shared meshData and shows its size. Each tab's Convert copies the four
 * integers from dipRenderingConf into the shared renderingConf, takes the optional SizeInfo and
 * renders into its own image. Three tabs also keep a regenerated mesh, which their Save VRML, X3D
 * and OBJ buttons write through the same converter map. A file must be loaded before Convert has a
 * shape to work on, and a mapping tab must convert before its mesh saves have anything to write.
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
import net.solvivan.converttosculpt.datainputpanel.DIPInfoDouble;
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

/**
 * 子ウィンドの表示
 */
public class ConvertToSculptPanel extends JPanel implements ActionListener {
    /**
     * 1辺の長さ
     */
    public static final int GRID_SIZE = 32;

    /**
     * ファイル選択ダイアログ
     */
    private JFileChooser fileChooser;

    /**
     * 描画設定
     */
    private RenderingConf renderingConf;

    /**
     * 読み込んだデータ
     */
    private MeshData meshData;

    /**
     * 読み込んだデータ（複数時）
     */
    private List<MeshData> meshDataList;

    /**
     * Four integer inputs in a fixed order: indexes 0 and 1 are the X and Y vertex counts, 2 and 3
     * the image width and height. Every tab's Convert reads getValues() by these indexes and casts
     * each value to Integer, so adding or reordering entries in initialize has to be matched in
     * all four actionPerformed methods.
     */
    private DataInputPanel dipRenderingConf;

    /**
     * ファイル選択用のパネル
     */
    private FileSelectPanel fileSelectPanel;

    /**
     * Shows one row per entry of meshDataList, in the same order, so a selected index is used
     * directly as an index into that list.
     */
    private JList listShapes;

    /**
     * Maps a format key to its converter. The keys are filled in the constructor and must equal
     * the type strings that actionPerformed passes to loadFile and the keys the save handlers look
     * up, because an unknown key returns null.
     */
    private HashMap<String, MeshConverter> meshConverterMap = new HashMap<String, MeshConverter>();

    /**
     * サイズ情報
     */
    private InputSizeInfoPanel inputSizeInfoPanel;
    /**
     * Shows the bounding SizeInfo of the selected shape and is refreshed by updateListItem; only
     * inputSizeInfoPanel, not this one, is read during conversion.
     */
    private DisplaySizeInfoPanel displaySizeInfoPanel;

    /**
     * Registers the three converters before initialize builds the UI, so every load button can
     * find its converter once it is clickable. The fileChooser passed in is reused for every open
     * and save dialog of this panel and its tabs.
     */
    public ConvertToSculptPanel(JFileChooser fileChooser) {
        meshConverterMap.put("x3d", new MeshConverterX3d());
        meshConverterMap.put("vrml", new MeshConverterVrml());
        meshConverterMap.put("obj", new MeshConverterObj());
        this.fileChooser = fileChooser;
        initialize();
    }

    /**
     * 画面を構築する
     */
    private void initialize() {
        // クラスの初期化
        renderingConf = new RenderingConf();
        // Created here once and afterwards only cleared and refilled, never replaced, so loadFile,
        // updateListItem and the list rows always refer to the same list object.
        meshDataList = new ArrayList<MeshData>();
        DIPInfo[] dipInfo = new DIPInfo[4];
        // Each field starts from renderingConf's current value, so the defaults shown come from
        // RenderingConf, and the same object is later overwritten by whichever tab converts.
        dipInfo[0] = new DIPInfoInteger("Number of X vertex", String.valueOf(renderingConf.getVertexNumX()));
        dipInfo[1] = new DIPInfoInteger("Number of Y vertex", String.valueOf(renderingConf.getVertexNumY()));
        dipInfo[2] = new DIPInfoInteger("Image width", String.valueOf(renderingConf.getImageWidth()));
        dipInfo[3] = new DIPInfoInteger("Image height", String.valueOf(renderingConf.getImageHeight()));
        dipRenderingConf = new DataInputPanel(dipInfo);
        // Hides the input panel's own buttons; the values are read only when a tab's Convert is
        // pressed and only after isValidData passes.
        dipRenderingConf.setShowButtons(false);

        fileSelectPanel = new FileSelectPanel();
        displaySizeInfoPanel = new DisplaySizeInfoPanel();
        inputSizeInfoPanel = new InputSizeInfoPanel();

        listShapes = new JList();
        // Three rows stay visible; longer shape lists scroll inside panelListShapes.
        listShapes.setVisibleRowCount(3);
        // Every selection change, including the one loadFile makes after a read, goes through
        // updateListItem. getSelectedIndex returns -1 once the selection is cleared, and
        // updateListItem ignores that index.
        listShapes.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateListItem(listShapes.getSelectedIndex());
            }
        });
        JScrollPane panelListShapes = new JScrollPane(listShapes);

        JSeparator separator1 = new JSeparator();
        JSeparator separator2 = new JSeparator();
        JSeparator separator3 = new JSeparator();
        // A 1 by 10 preferred size gives each separator a ten-pixel-high row between the sections;
        // the HORIZONTAL fill stretches it to the panel width.
        separator1.setPreferredSize(new Dimension(1, 10));
        separator2.setPreferredSize(new Dimension(1, 10));
        separator3.setPreferredSize(new Dimension(1, 10));

        JLabel labelShapeList = new JLabel("Shapes list");
        JLabel labelConvertOption = new JLabel("Convert option");
        JLabel labelSculptedTexture = new JLabel("Sculpted Texture");

        // Each tab is a separate converter with its own preview and saved result, but all of them
        // read the shared meshData, dipRenderingConf, renderingConf and inputSizeInfoPanel when
        // Convert is pressed.
        JTabbedPane convertPanel = new JTabbedPane();
        StandardConvertPanel standardConvertPanel = new StandardConvertPanel();
        ForceSphereConvertPanel forceSphereConvertPanel = new ForceSphereConvertPanel();
        ForceCylinderConvertPanel forceCylinderConvertPanel = new ForceCylinderConvertPanel();
        ForceCylinderConvert2Panel forceCylinderConvert2Panel = new ForceCylinderConvert2Panel();
        convertPanel.addTab("StandartConvert", standardConvertPanel);
        convertPanel.addTab("ForceSphareMap", forceSphereConvertPanel);
        convertPanel.addTab("ForceCylinderMap", forceCylinderConvertPanel);
        convertPanel.addTab("ForceCylinder2Map", forceCylinderConvert2Panel);

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object serves every component because setConstraints stores a copy, so
        // each step changes only what differs from the previous cell. Rows run from 0 to 9: file
        // panel, separator, label, shape list beside the size display, separator, label, rendering
        // inputs beside the size inputs, separator, label, and the tabs.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        // Full-width rows span both columns. The two rows that hold side-by-side panels drop
        // gridwidth to 1, step gridx to column 1 for the right-hand panel and back to 0, then
        // restore the span of 2.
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
        // Only the tab pane gets weighty 1 and fills both ways, so it takes all extra height when
        // the window grows, while the rows above keep their preferred heights.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbl.setConstraints(convertPanel, gbc);
        this.setLayout(gbl);

        // The order of adding does not decide placement, because each cell was already fixed in
        // gbl by setConstraints above.
        this.add(fileSelectPanel);
        this.add(separator1);
        this.add(labelShapeList);
        this.add(panelListShapes);
        this.add(displaySizeInfoPanel);
        this.add(separator2);
        this.add(labelConvertOption);
        this.add(dipRenderingConf);
        this.add(inputSizeInfoPanel);
        this.add(separator3);
        this.add(labelSculptedTexture);
        this.add(convertPanel);
    }

    /**
     * ユーザーアクションを検出
     */
    public void actionPerformed(ActionEvent e) {
        // Each load command opens the shared chooser and passes the chosen file to loadFile with a
        // type key that has to exist in meshConverterMap; cancelling the dialog does nothing.
        try {
            if (e.getActionCommand().equals("load x3d")) {
                if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File inputFile = fileChooser.getSelectedFile();
                    loadFile(inputFile, "x3d");
                }
            } else if (e.getActionCommand().equals("load vrml")) {
                if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File inputFile = fileChooser.getSelectedFile();
                    loadFile(inputFile, "vrml");
                }
            } else if (e.getActionCommand().equals("load obj")) {
                if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    File inputFile = fileChooser.getSelectedFile();
                    loadFile(inputFile, "obj");
                }
            }
        } catch (Exception ex) {
            // Any failure from loadFile, such as an unreadable file or a converter's parse error,
            // ends here as a dialog with the exception message plus a stack trace on standard
            // error, and the panel stays usable.
            JOptionPane.showMessageDialog(this, ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * ファイルを読み込む
     * @param file
     * @throws IOException
     */
    private void loadFile(File file, String type) throws IOException, InvalidX3dException {
        // The file stream is wrapped in a 1 MB buffer, and the finally below closes it whether the
        // read succeeds or throws. A missing file throws from the FileInputStream constructor
        // before the try, so the list, meshData and the file field are then left as they were.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), 1024 * 1024);
        try {
            // The list is cleared before the read. A failed read leaves it empty or holding only
            // what the converter added before failing. meshData is cleared with it, so no shape
            // of the previous file is converted once its list is gone.
            meshDataList.clear();
            meshData = null;
            // Converters put non-fatal notes into messages; each one is shown in its own modal
            // dialog once the read returns, before the list is refreshed.
            ArrayList<String> messages = new ArrayList<String>();
            // An unknown type gives null here. The exception thrown for it is raised inside the
            // try, so the stream is still closed.
            MeshConverter meshConverter = meshConverterMap.get(type);
            if (meshConverter == null) {
                throw new InvalidArgumentException("invalid type");
            }
            meshConverter.readMeshData(in, meshDataList, messages);

            for (String msg : messages) {
                JOptionPane.showMessageDialog(this, msg);
            }

            // The file name is shown only after readMeshData returned without throwing.
            fileSelectPanel.setFileName(file.toString());
            ArrayList<String> listitems = new ArrayList<String>();
            // Rows follow meshDataList one to one, and a null or empty name shows as Unnamed; for
            // example two unnamed shapes give two Unnamed rows that are told apart only by
            // position.
            for (MeshData md : meshDataList) {
                String name = md.getName();
                if (name == null || name.length() == 0) {
                    name = "Unnamed";
                }
                listitems.add(name);
            }
            // New list data resets the selection, so the listener may fire with index -1, which
            // updateListItem ignores.
            listShapes.setListData(listitems.toArray());
            listShapes.setVisibleRowCount(3);
            // An empty result leaves nothing selected and no current meshData. Selecting
            // index 0 may already reach updateListItem through the listener; the direct call
            // repeats it, so the first shape is current either way.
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
            // Runs on every path once the try was entered, so the buffered stream and the file
            // handle under it are released.
            in.close();
        }
    }

    /**
     * Makes the shape at selectedItem the one every tab converts. An index outside the list, such
     * as -1 for no selection, changes nothing, and the previous meshData stays current. The size
     * display is refreshed only when the shape has coordinates; otherwise it keeps the previous
     * shape's numbers, while the shape still becomes current and its conversion later stops at a
     * null check.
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
     * 通常のConvertPanel
     */
    class StandardConvertPanel extends JPanel implements ActionListener {
        /**
         * Preview of this tab's latest image.
         */
        private GraphView graphView;
        /**
         * The image that Save PNG writes. It starts as a blank GRID_SIZE square and is replaced by
         * each complete convert, so saving before any convert writes a 32 by 32 black image.
         */
        private BufferedImage imageData;

        public StandardConvertPanel() {
            makeLayout();
        }

        /**
         * The preview takes column 0 across four rows and all the extra space; Convert and Save
         * PNG stack in column 1 at their preferred width.
         */
        private void makeLayout() {
            imageData = new BufferedImage(GRID_SIZE, GRID_SIZE, BufferedImage.TYPE_INT_RGB);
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
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 4;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbl.setConstraints(graphView, gbc);
            gbc.gridx++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridheight = 1;
            gbl.setConstraints(convertButton, gbc);
            gbc.gridy++;
            gbl.setConstraints(saveButton, gbc);
            this.setLayout(gbl);

            this.add(graphView);
            this.add(convertButton);
            this.add(saveButton);
        }

        /**
         * Convert needs a current shape and valid rendering inputs. The inputs are copied into the
         * shared renderingConf before converting, so the values last used by any tab stay there.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getActionCommand().equals("convert")) {
                    if (meshData == null) {
                        JOptionPane.showMessageDialog(this, "MeshData is not loaded.");
                    } else if (dipRenderingConf.isValidData()) {
                        Object[] data = dipRenderingConf.getValues();
                        renderingConf.setVertexNumX((Integer)data[0]);
                        renderingConf.setVertexNumY((Integer)data[1]);
                        renderingConf.setImageWidth((Integer)data[2]);
                        renderingConf.setImageHeight((Integer)data[3]);
                        // A null result from getSizeInfo makes convert use autoNormalizeCoordinate
                        // instead of normalizeCoordinate.
                        SizeInfo sizeInfo = inputSizeInfoPanel.getSizeInfo();
                        convert(meshData, renderingConf, sizeInfo);
                    } else {
                        JOptionPane.showMessageDialog(this, "Inputed data is invalid.");
                    }
                } else if (e.getActionCommand().equals("save")) {
                    if (imageData != null) {
                        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                            File outputFile = fileChooser.getSelectedFile();
                            {
                                // Appends .png unless the path already ends in it in any letter
                                // case: scene.PNG is kept, scene becomes scene.png. Paths of four
                                // characters or fewer are kept as entered, unlike
                                // getSaveTargetFile, which appends in that case.
                                String fname = outputFile.getAbsolutePath();
                                if (fname.length() > 4) {
                                    String suffix = fname.substring(fname.length() - 4, fname.length()).toLowerCase();
                                    if (!suffix.equals(".png")) {
                                        outputFile = new File(fname + ".png");
                                    }
                                }
                            }

                            // Answering No to the replace prompt only skips the write; no other
                            // name is asked for.
                            if (outputFile.exists()) {
                                String msg = "A file named \"" + outputFile.getName() + "\" already exists.  Do you want to replace it?";
                                if (JOptionPane.showConfirmDialog(this, msg, "Select", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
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
         * 変換を行う
         */
        private void convert(MeshData md, RenderingConf rc, SizeInfo sizeInfo) {
            // tmp is vertexNumX by vertexNumY pixels, one per vertex; out has the requested image
            // size. Both start black.
            BufferedImage tmp = new BufferedImage(rc.getVertexNumX(), rc.getVertexNumY(), BufferedImage.TYPE_INT_RGB);
            BufferedImage out = new BufferedImage(rc.getImageWidth(), rc.getImageHeight(), BufferedImage.TYPE_INT_RGB);

            MeshData tmd = new MeshData(md); //normalizeで座標値を書き換えるので、冗長に値をコピーしておく
            if (tmd.getCoordIndex() == null) {
                JOptionPane.showMessageDialog(this, tmd.getName() + " does not contain coordIndex.");
                return;
            }
            if (tmd.getCoordinate() == null) {
                JOptionPane.showMessageDialog(this, tmd.getName() + " does not contain coordinate.");
                return;
            }
            if (tmd.getTexCoordIndex() == null) {
                JOptionPane.showMessageDialog(this, tmd.getName() + " does not contain texCoordIndex.");
                return;
            }
            if (tmd.getTexCoordinate() == null) {
                JOptionPane.showMessageDialog(this, tmd.getName() + " does not contain texCoordinate.");
                return;
            }
            // A size entered in inputSizeInfoPanel sets the normalization box; without one,
            // autoNormalizeCoordinate works on the copy alone.
            if (sizeInfo != null) {
                MeshUtil.normalizeCoordinate(tmd, sizeInfo);
            } else {
                MeshUtil.autoNormalizeCoordinate(tmd);
            }
            MeshUtil.drawMesh(tmd, tmp, rc.getVertexNumX(), rc.getVertexNumY());
            // oX is half of one vertex cell in output pixels. The division before /2.0 is integer,
            // so the cell width is truncated first. With width 64 and 33 X vertices, 64/32 = 2 and
            // 2/2.0 = 1.0, so oX = 1; with width 100, 100/32 = 3 and 1.5 rounds to 2. A vertex
            // count of 1 divides by zero and throws ArithmeticException, which actionPerformed
            // reports.
            int oX = (int)Math.round(rc.getImageWidth() / (rc.getVertexNumX() - 1) / 2.0);
            int oY = (int)Math.round(rc.getImageHeight() / (rc.getVertexNumY() - 1) / 2.0);
            Graphics g = out.getGraphics();
            // tmp is stretched over a rectangle from x = -oX to width + oX and from y = height +
            // oY up to -oY. The negative height draws it upside down, so tmp row 0 ends at the
            // bottom. The half-cell margins push the outer halves of the edge cells off the image
            // so each vertex block is centred on its grid point: with width 64, 33 vertices and oX
            // = 1 the target is 66 pixels wide, 2 per vertex, and vertex i covers pixels 2i-1 and
            // 2i, so vertex 0 keeps only pixel 0 and vertex 32 only pixel 63.
            g.drawImage(tmp, -oX, out.getHeight() + oY, out.getWidth() + oX * 2, -out.getHeight() - oY * 2, null);
            g.dispose();
            // Stored only after every step has run, so an early return or exception leaves the
            // previous image for Save PNG.
            imageData = out;

            graphView.setImage(out);

            validate();
            repaint();
        }
    }

    /**
     * 強制球面マッピング
     */
    class ForceSphereConvertPanel extends JPanel implements ActionListener {
        private GraphView graphView;
        private BufferedImage imageData;
        /**
         * The regenerated mesh from the last complete convert, written by the three mesh save
         * commands. It stays null until then, so those buttons do nothing before a convert.
         */
        private MeshData convertedMeshData;
        /**
         * Optional center for the mapping; when getVector3d yields null, convert uses the midpoint
         * of the size box instead.
         */
        private InputVector3dPanel inputCenterPanel;
        /**
         * Optional rotation typed in degrees; convert turns it into radians, and when the input
         * yields null a newly constructed BVector3d is used instead.
         */
        private InputVector3dPanel inputAxisPanel;

        public ForceSphereConvertPanel() {
            makeLayout();
        }

        /**
         * The preview spans rows 0 to 5 in column 0 and takes all extra space. The center and axis
         * inputs each span rows 0 to 4, in columns 1 and 2, and the five buttons stack in column
         * 3, rows 0 to 4.
         */
        private void makeLayout() {
            imageData = new BufferedImage(GRID_SIZE, GRID_SIZE, BufferedImage.TYPE_INT_RGB);
            graphView = new GraphView();
            graphView.setImage(imageData);

            inputCenterPanel = new InputVector3dPanel("Center point", "Use SizeInfo's center");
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
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 6;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbl.setConstraints(graphView, gbc);
            gbc.gridx++;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridheight = 5;
            gbl.setConstraints(inputCenterPanel, gbc);
            gbc.gridx++;
            gbl.setConstraints(inputAxisPanel, gbc);
            gbc.gridx++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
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
            this.setLayout(gbl);

            this.add(inputCenterPanel);
            this.add(inputAxisPanel);
            this.add(graphView);
            this.add(convertButton);
            this.add(saveButton);
            this.add(saveVrmlButton);
            this.add(saveX3dButton);
            this.add(saveObjButton);
        }

        /**
         * Convert is handled as in StandardConvertPanel. Each save command gets its target from
         * getSaveTargetFile, which has already added the extension and asked about overwriting; a
         * null target means the user cancelled, and nothing is written.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getActionCommand().equals("convert")) {
                    if (meshData == null) {
                        JOptionPane.showMessageDialog(this, "MeshData is not loaded.");
                    } else if (dipRenderingConf.isValidData()) {
                        Object[] data = dipRenderingConf.getValues();
                        renderingConf.setVertexNumX((Integer)data[0]);
                        renderingConf.setVertexNumY((Integer)data[1]);
                        renderingConf.setImageWidth((Integer)data[2]);
                        renderingConf.setImageHeight((Integer)data[3]);
                        SizeInfo sizeInfo = inputSizeInfoPanel.getSizeInfo();
                        convert(meshData, renderingConf, sizeInfo);
                    } else {
                        JOptionPane.showMessageDialog(this, "Inputed data is invalid.");
                    }
                } else if (e.getActionCommand().equals("save")) {
                    if (imageData != null) {
                        File outputFile = getSaveTargetFile(".png");
                        if (outputFile != null) {
                            ImageIO.write(imageData, "png", outputFile);
                        }
                    }
                } else if (e.getActionCommand().equals("save vrml")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".wrl");
                        if (outputFile != null) {
                            // The stream is closed here, also when writeMeshData fails. The
                            // file name has already had ".wrl" added by getSaveTargetFile.
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("vrml").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } else if (e.getActionCommand().equals("save x3d")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".x3d");
                        if (outputFile != null) {
                            // Opening the stream creates or empties the file at once, so an
                            // exception from writeMeshData leaves whatever was written so far; the
                            // finally still closes the stream.
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("x3d").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } else if (e.getActionCommand().equals("save obj")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".obj");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                // All three formats write the same convertedMeshData; only the
                                // converter looked up by key differs.
                                meshConverterMap.get("obj").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Errors from the converters, the file streams or the Integer casts of the input
                // values each end in one dialog here.
                JOptionPane.showMessageDialog(this, ex.getMessage());
                ex.printStackTrace();
            }
        }

        /**
         * 変換を行う
         */
        private void convert(MeshData md, RenderingConf rc, SizeInfo sizeInfo) {
            // Fills a new vertex grid through BMath.calcSphereMap, turns the grid back into a
            // mesh, and renders that mesh the way the standard tab does. Only coordIndex and
            // coordinate are checked here; texture fields are not required. md is passed to
            // calcSphereMap as given, without the copy the standard tab makes.
            BufferedImage tmp = new BufferedImage(rc.getVertexNumX(), rc.getVertexNumY(), BufferedImage.TYPE_INT_RGB);
            BufferedImage out = new BufferedImage(rc.getImageWidth(), rc.getImageHeight(), BufferedImage.TYPE_INT_RGB);

            if (md.getCoordIndex() == null) {
                JOptionPane.showMessageDialog(this, md.getName() + " does not contain coordIndex.");
                return;
            }
            if (md.getCoordinate() == null) {
                JOptionPane.showMessageDialog(this, md.getName() + " does not contain coordinate.");
                return;
            }
            // A typed center is used as is. Otherwise the center is the midpoint of the entered
            // size box or, without one, of the box calcSizeInfo computes from md; with minX -2 and
            // maxX 4, center.x is (-2 + 4) / 2 = 1.
            BVector3d center = inputCenterPanel.getVector3d();
            if (center == null) {
                center = new BVector3d();
                if (sizeInfo != null) {
                    SizeInfo si = sizeInfo;
                    center.x = (si.getMinX() + si.getMaxX()) / 2;
                    center.y = (si.getMinY() + si.getMaxY()) / 2;
                    center.z = (si.getMinZ() + si.getMaxZ()) / 2;
                } else {
                    SizeInfo si = MeshUtil.calcSizeInfo(md);
                    center.x = (si.getMinX() + si.getMaxX()) / 2;
                    center.y = (si.getMinY() + si.getMaxY()) / 2;
                    center.z = (si.getMinZ() + si.getMaxZ()) / 2;
                }
            }
            // Axis values are typed in degrees and scaled by π/180, so 90 becomes about 1.5708;
            // scale changes the vector returned by getVector3d itself.
            BVector3d axisAngle = inputAxisPanel.getVector3d();
            if (axisAngle == null) {
                axisAngle = new BVector3d();
            } else {
                axisAngle.scale(Math.PI / 180.0);
            }
            // The grid has one column fewer than vertexNumX but all vertexNumY rows; 33 by 33
            // vertex inputs give a 32 by 33 array. Every cell gets its own BVector3d before the
            // array is handed to calcSphereMap.
            int numX = rc.getVertexNumX() - 1;
            int numY = rc.getVertexNumY();
            BVector3d[][] vertices = new BVector3d[numX][numY];
            for (int i = 0; i < numX; i++) {
                for (int j = 0; j < numY; j++) {
                    vertices[i][j] = new BVector3d();
                }
            }
            BMath.calcSphereMap(vertices, numX, numY, md, center, axisAngle);
            // This mesh is kept without normalizing and is what the save commands write; only the
            // copy made on the next line is normalized for drawing.
            MeshData convertedMeshData = MeshUtil.convertBVector3dToMeshData(md.getName(), vertices, numX, numY, true);
            MeshData tmpMeshData = new MeshData(convertedMeshData); //normalizeで座標値を書き換えるので、冗長に値をコピーしておく
            if (sizeInfo != null) {
                MeshUtil.normalizeCoordinate(tmpMeshData, sizeInfo);
            } else {
                MeshUtil.autoNormalizeCoordinate(tmpMeshData);
            }
            MeshUtil.drawMesh(tmpMeshData, tmp, rc.getVertexNumX(), rc.getVertexNumY());
            // Same half-cell offset and flipped scaling as StandardConvertPanel's convert: with
            // height 128 and 17 Y vertices, 128/16 = 8, 8/2.0 = 4.0, so oY = 4.
            int oX = (int)Math.round(rc.getImageWidth() / (rc.getVertexNumX() - 1) / 2.0);
            int oY = (int)Math.round(rc.getImageHeight() / (rc.getVertexNumY() - 1) / 2.0);
            Graphics g = out.getGraphics();
            g.drawImage(tmp, -oX, out.getHeight() + oY, out.getWidth() + oX * 2, -out.getHeight() - oY * 2, null);
            g.dispose();
            imageData = out;

            graphView.setImage(out);
            // The local of the same name shadows the field until this line; the field is set only
            // once the image has been drawn and shown.
            this.convertedMeshData = convertedMeshData;

            validate();
            repaint();
        }
    }

    /**
     * 強制円柱マッピング
     */
    class ForceCylinderConvertPanel extends JPanel implements ActionListener {
        private GraphView graphView;
        private BufferedImage imageData;
        /**
         * Same role as in ForceSphereConvertPanel: the cylinder-mapped mesh from the last complete
         * convert, null until then, written by the mesh save commands.
         */
        private MeshData convertedMeshData;
        /**
         * Optional center; null means the midpoint of the size box is used.
         */
        private InputVector3dPanel inputCenterPanel;
        /**
         * Optional rotation in degrees, converted to radians in convert.
         */
        private InputVector3dPanel inputAxisPanel;

        public ForceCylinderConvertPanel() {
            makeLayout();
        }

        /**
         * Same cell layout as ForceSphereConvertPanel: preview in column 0, center and axis inputs
         * in columns 1 and 2, buttons stacked in column 3.
         */
        private void makeLayout() {
            imageData = new BufferedImage(GRID_SIZE, GRID_SIZE, BufferedImage.TYPE_INT_RGB);
            graphView = new GraphView();
            graphView.setImage(imageData);

            inputCenterPanel = new InputVector3dPanel("Center point", "Use SizeInfo's center");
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
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridheight = 6;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbl.setConstraints(graphView, gbc);
            gbc.gridx++;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridheight = 5;
            gbl.setConstraints(inputCenterPanel, gbc);
            gbc.gridx++;
            gbl.setConstraints(inputAxisPanel, gbc);
            gbc.gridx++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;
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
            this.setLayout(gbl);

            this.add(inputCenterPanel);
            this.add(inputAxisPanel);
            this.add(graphView);
            this.add(convertButton);
            this.add(saveButton);
            this.add(saveVrmlButton);
            this.add(saveX3dButton);
            this.add(saveObjButton);
        }

        /**
         * Same command handling as the sphere tab; only the mapping in convert differs.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getActionCommand().equals("convert")) {
                    if (meshData == null) {
                        JOptionPane.showMessageDialog(this, "MeshData is not loaded.");
                    } else if (dipRenderingConf.isValidData()) {
                        Object[] data = dipRenderingConf.getValues();
                        renderingConf.setVertexNumX((Integer)data[0]);
                        renderingConf.setVertexNumY((Integer)data[1]);
                        renderingConf.setImageWidth((Integer)data[2]);
                        renderingConf.setImageHeight((Integer)data[3]);
                        SizeInfo sizeInfo = inputSizeInfoPanel.getSizeInfo();
                        convert(meshData, renderingConf, sizeInfo);
                    } else {
                        JOptionPane.showMessageDialog(this, "Inputed data is invalid.");
                    }
                } else if (e.getActionCommand().equals("save")) {
                    if (imageData != null) {
                        File outputFile = getSaveTargetFile(".png");
                        if (outputFile != null) {
                            ImageIO.write(imageData, "png", outputFile);
                        }
                    }
                } else if (e.getActionCommand().equals("save vrml")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".wrl");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("vrml").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } else if (e.getActionCommand().equals("save x3d")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".x3d");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("x3d").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } else if (e.getActionCommand().equals("save obj")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".obj");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("obj").writeMeshData(convertedMeshData, out);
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
         * 変換を行う
         */
        private void convert(MeshData md, RenderingConf rc, SizeInfo sizeInfo) {
            // Same steps as the sphere tab's convert, with BMath.calcCylinderMap filling the grid
            // instead of calcSphereMap.
            BufferedImage tmp = new BufferedImage(rc.getVertexNumX(), rc.getVertexNumY(), BufferedImage.TYPE_INT_RGB);
            BufferedImage out = new BufferedImage(rc.getImageWidth(), rc.getImageHeight(), BufferedImage.TYPE_INT_RGB);

            if (md.getCoordIndex() == null) {
                JOptionPane.showMessageDialog(this, md.getName() + " does not contain coordIndex.");
                return;
            }
            if (md.getCoordinate() == null) {
                JOptionPane.showMessageDialog(this, md.getName() + " does not contain coordinate.");
                return;
            }
            // Typed center first; otherwise the midpoint of the entered size box, or of the box
            // computed from md.
            BVector3d center = inputCenterPanel.getVector3d();
            if (center == null) {
                center = new BVector3d();
                if (sizeInfo != null) {
                    SizeInfo si = sizeInfo;
                    center.x = (si.getMinX() + si.getMaxX()) / 2;
                    center.y = (si.getMinY() + si.getMaxY()) / 2;
                    center.z = (si.getMinZ() + si.getMaxZ()) / 2;
                } else {
                    SizeInfo si = MeshUtil.calcSizeInfo(md);
                    center.x = (si.getMinX() + si.getMaxX()) / 2;
                    center.y = (si.getMinY() + si.getMaxY()) / 2;
                    center.z = (si.getMinZ() + si.getMaxZ()) / 2;
                }
            }
            // Degrees are scaled to radians; a missing value falls back to a newly constructed
            // vector.
            BVector3d axisAngle = inputAxisPanel.getVector3d();
            if (axisAngle == null) {
                axisAngle = new BVector3d();
            } else {
                axisAngle.scale(Math.PI / 180.0);
            }
            // numX is one less than the X vertex count, numY equals the Y vertex count, and each
            // cell is filled before the mapping call.
            int numX = rc.getVertexNumX() - 1;
            int numY = rc.getVertexNumY();
            BVector3d[][] vertices = new BVector3d[numX][numY];
            for (int i = 0; i < numX; i++) {
                for (int j = 0; j < numY; j++) {
                    vertices[i][j] = new BVector3d();
                }
            }
            // This call is the only difference from the sphere tab; it gets the same center,
            // radian angles and numX by numY grid.
            BMath.calcCylinderMap(vertices, numX, numY, md, center, axisAngle);
            MeshData convertedMeshData = MeshUtil.convertBVector3dToMeshData(md.getName(), vertices, numX, numY, true);
            MeshData tmpMeshData = new MeshData(convertedMeshData); //normalizeで座標値を書き換えるので、冗長に値をコピーしておく
            if (sizeInfo != null) {
                MeshUtil.normalizeCoordinate(tmpMeshData, sizeInfo);
            } else {
                MeshUtil.autoNormalizeCoordinate(tmpMeshData);
            }
            MeshUtil.drawMesh(tmpMeshData, tmp, rc.getVertexNumX(), rc.getVertexNumY());
            // Half-cell offsets with integer division first; see the worked numbers in
            // StandardConvertPanel's convert.
            int oX = (int)Math.round(rc.getImageWidth() / (rc.getVertexNumX() - 1) / 2.0);
            int oY = (int)Math.round(rc.getImageHeight() / (rc.getVertexNumY() - 1) / 2.0);
            Graphics g = out.getGraphics();
            g.drawImage(tmp, -oX, out.getHeight() + oY, out.getWidth() + oX * 2, -out.getHeight() - oY * 2, null);
            g.dispose();
            imageData = out;
            graphView.setImage(out);
            // The field is updated only after the new image is in place, so the mesh saves always
            // match a complete convert.
            this.convertedMeshData = convertedMeshData;

            validate();
            repaint();
        }
    }

    /**
     * 強制円柱マッピング2
     */
    class ForceCylinderConvert2Panel extends JPanel implements ActionListener {
        private GraphView graphView;
        private BufferedImage imageData;
        private MeshData convertedMeshData;
        private InputVector3dPanel inputCenterPanel;
        private InputVector3dPanel inputAxisPanel;
        /**
         * Bias field created with the text 0.5; actionPerformed refuses to convert while getValue
         * returns null.
         */
        private DIPInfoDouble inputConvertBias;

        public ForceCylinderConvert2Panel() {
            makeLayout();
        }

        /**
         * Same columns as the other mapping tabs, plus the bias label and field in row 5 under the
         * center and axis inputs, whose five-row span ends at row 4; the button stack then returns
         * to column 3 from row 0.
         */
        private void makeLayout() {
            imageData = new BufferedImage(GRID_SIZE, GRID_SIZE, BufferedImage.TYPE_INT_RGB);
            graphView = new GraphView();
            graphView.setImage(imageData);

            inputCenterPanel = new InputVector3dPanel("Center point", "Use SizeInfo's center");
            inputAxisPanel = new InputVector3dPanel("Rotate axis", "Use default");
            inputConvertBias = new DIPInfoDouble("BIAS", "0.5");

            JLabel biasLabel = new JLabel("BIAS");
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
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 6;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weightx = 1;
            gbc.weighty = 1;
            gbl.setConstraints(graphView, gbc);
            gbc.gridx++;
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridheight = 5;
            gbl.setConstraints(inputCenterPanel, gbc);
            gbc.gridx++;
            gbl.setConstraints(inputAxisPanel, gbc);
            gbc.gridx++;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 0;
            gbc.weighty = 0;

            gbc.gridheight = 1;
            // From column 3, row 0: five rows down and two columns back puts the label at column
            // 1, row 5 and the field at column 2, row 5.
            gbc.gridy += 5;
            gbc.gridx -= 2;
            gbl.setConstraints(biasLabel, gbc);
            gbc.gridx++;
            gbl.setConstraints(inputConvertBias.getComponent(), gbc);
            gbc.gridx++;

            // Back to row 0 in column 3 for the button stack.
            gbc.gridy -= 5;
            gbl.setConstraints(convertButton, gbc);
            gbc.gridy++;
            gbl.setConstraints(saveButton, gbc);
            gbc.gridy++;
            gbl.setConstraints(saveVrmlButton, gbc);
            gbc.gridy++;
            gbl.setConstraints(saveX3dButton, gbc);
            gbc.gridy++;
            gbl.setConstraints(saveObjButton, gbc);
            this.setLayout(gbl);

            this.add(inputCenterPanel);
            this.add(inputAxisPanel);
            this.add(biasLabel);
            // getComponent is called both for setConstraints and for add, so it has to return the
            // same component each time for the constraints to apply.
            this.add(inputConvertBias.getComponent());
            this.add(graphView);
            this.add(convertButton);
            this.add(saveButton);
            this.add(saveVrmlButton);
            this.add(saveX3dButton);
            this.add(saveObjButton);
        }

        /**
         * Adds one check before the shared ones: Convert is refused with a dialog while the bias
         * value is null.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                if (e.getActionCommand().equals("convert")) {
                    if (meshData == null) {
                        JOptionPane.showMessageDialog(this, "MeshData is not loaded.");
                    } else if (inputConvertBias.getValue() == null) {
                        JOptionPane.showMessageDialog(this, "Bias is invalid.");
                    } else if (dipRenderingConf.isValidData()) {
                        Object[] data = dipRenderingConf.getValues();
                        renderingConf.setVertexNumX((Integer)data[0]);
                        renderingConf.setVertexNumY((Integer)data[1]);
                        renderingConf.setImageWidth((Integer)data[2]);
                        renderingConf.setImageHeight((Integer)data[3]);
                        SizeInfo sizeInfo = inputSizeInfoPanel.getSizeInfo();
                        convert(meshData, renderingConf, sizeInfo);
                    } else {
                        JOptionPane.showMessageDialog(this, "Inputed data is invalid.");
                    }
                } else if (e.getActionCommand().equals("save")) {
                    if (imageData != null) {
                        File outputFile = getSaveTargetFile(".png");
                        if (outputFile != null) {
                            ImageIO.write(imageData, "png", outputFile);
                        }
                    }
                } else if (e.getActionCommand().equals("save vrml")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".wrl");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("vrml").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } else if (e.getActionCommand().equals("save x3d")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".x3d");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("x3d").writeMeshData(convertedMeshData, out);
                            } finally {
                                out.close();
                            }
                        }
                    }
                } else if (e.getActionCommand().equals("save obj")) {
                    if (convertedMeshData != null) {
                        File outputFile = getSaveTargetFile(".obj");
                        if (outputFile != null) {
                            FileOutputStream out = new FileOutputStream(outputFile);
                            try {
                                meshConverterMap.get("obj").writeMeshData(convertedMeshData, out);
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
         * 変換を行う
         */
        private void convert(MeshData md, RenderingConf rc, SizeInfo sizeInfo) {
            // Same steps as the cylinder tab's convert, but the grid is filled by
            // calcCylinderMap2, which also takes the bias.
            BufferedImage tmp = new BufferedImage(rc.getVertexNumX(), rc.getVertexNumY(), BufferedImage.TYPE_INT_RGB);
            BufferedImage out = new BufferedImage(rc.getImageWidth(), rc.getImageHeight(), BufferedImage.TYPE_INT_RGB);

            if (md.getCoordIndex() == null) {
                JOptionPane.showMessageDialog(this, md.getName() + " does not contain coordIndex.");
                return;
            }
            if (md.getCoordinate() == null) {
                JOptionPane.showMessageDialog(this, md.getName() + " does not contain coordinate.");
                return;
            }
            // Typed center first; otherwise the midpoint of the entered size box, or of the box
            // computed from md.
            BVector3d center = inputCenterPanel.getVector3d();
            if (center == null) {
                center = new BVector3d();
                if (sizeInfo != null) {
                    SizeInfo si = sizeInfo;
                    center.x = (si.getMinX() + si.getMaxX()) / 2;
                    center.y = (si.getMinY() + si.getMaxY()) / 2;
                    center.z = (si.getMinZ() + si.getMaxZ()) / 2;
                } else {
                    SizeInfo si = MeshUtil.calcSizeInfo(md);
                    center.x = (si.getMinX() + si.getMaxX()) / 2;
                    center.y = (si.getMinY() + si.getMaxY()) / 2;
                    center.z = (si.getMinZ() + si.getMaxZ()) / 2;
                }
            }
            // Degrees are scaled to radians by π/180; a missing value falls back to a newly
            // constructed vector.
            BVector3d axisAngle = inputAxisPanel.getVector3d();
            if (axisAngle == null) {
                axisAngle = new BVector3d();
            } else {
                axisAngle.scale(Math.PI / 180.0);
            }
            int numX = rc.getVertexNumX() - 1;
            int numY = rc.getVertexNumY();
            BVector3d[][] vertices = new BVector3d[numX][numY];
            for (int i = 0; i < numX; i++) {
                for (int j = 0; j < numY; j++) {
                    vertices[i][j] = new BVector3d();
                }
            }
            // The cast needs getValue to return a Double. A null value falls back to 0.0, so
            // calcCylinderMap2 never receives null from this method.
            Double bias = (Double)inputConvertBias.getValue();
            if (bias == null) {
                bias = 0.0;
            }
            // The bias sits between the grid size and the mesh; it is the only argument added
            // compared with calcCylinderMap.
            BMath.calcCylinderMap2(vertices, numX, numY, bias, md, center, axisAngle);
            MeshData convertedMeshData = MeshUtil.convertBVector3dToMeshData(md.getName(), vertices, numX, numY, true);
            MeshData tmpMeshData = new MeshData(convertedMeshData); //normalizeで座標値を書き換えるので、冗長に値をコピーしておく
            if (sizeInfo != null) {
                MeshUtil.normalizeCoordinate(tmpMeshData, sizeInfo);
            } else {
                MeshUtil.autoNormalizeCoordinate(tmpMeshData);
            }
            MeshUtil.drawMesh(tmpMeshData, tmp, rc.getVertexNumX(), rc.getVertexNumY());
            // Half-cell offsets with integer division first, as worked through in
            // StandardConvertPanel's convert.
            int oX = (int)Math.round(rc.getImageWidth() / (rc.getVertexNumX() - 1) / 2.0);
            int oY = (int)Math.round(rc.getImageHeight() / (rc.getVertexNumY() - 1) / 2.0);
            Graphics g = out.getGraphics();
            g.drawImage(tmp, -oX, out.getHeight() + oY, out.getWidth() + oX * 2, -out.getHeight() - oY * 2, null);
            g.dispose();
            imageData = out;
            graphView.setImage(out);
            // Set last, so the mesh saves always match the image just shown.
            this.convertedMeshData = convertedMeshData;

            validate();
            repaint();
        }
    }

    /**
     * ファイル名を表示し、ファイルを読み込むパネル。
     */
    class FileSelectPanel extends JPanel {
        /**
         * Read-only field showing the file that loadFile last read; a failed read blanks it.
         */
        JTextField fieldFileName;

        public FileSelectPanel() {
            makeLayout();
        }

        /**
         * The three load buttons send their commands to the enclosing ConvertToSculptPanel, whose
         * actionPerformed maps each command to a converter key. The label, the name field and Load
         * X3D share row 0, Load VRML and Load OBJ stack below in column 2, and only the name field
         * stretches.
         */
        private void makeLayout() {
            JLabel labelInputFile = new JLabel("Input file");
            fieldFileName = new JTextField();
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
            gbc.weightx = 0;
            gbc.weighty = 0;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbl.setConstraints(labelInputFile, gbc);
            gbc.gridx++;
            gbc.weightx = 1;
            gbl.setConstraints(fieldFileName, gbc);
            gbc.gridx++;
            gbc.weightx = 0;
            gbl.setConstraints(buttonLoadX3d, gbc);
            gbc.gridy++;
            gbl.setConstraints(buttonLoadVrml, gbc);
            gbc.gridy++;
            gbl.setConstraints(buttonLoadObj, gbc);
            this.setLayout(gbl);

            this.add(labelInputFile);
            this.add(fieldFileName);
            this.add(buttonLoadX3d);
            this.add(buttonLoadVrml);
            this.add(buttonLoadObj);
        }

        /**
         * Private to this nested class but still called from loadFile, since Java lets the
         * enclosing class reach a nested class's private members.
         */
        private void setFileName(String fileName) {
            fieldFileName.setText(fileName);
        }
    }

    /**
     * Asks for a save path with the shared chooser and returns it with extension appended unless
     * it already ends with it in any letter case; with ".obj", model.OBJ stays as is and model
     * becomes model.obj. A path no longer than the extension always gets it appended. Returns null
     * when the dialog is cancelled or the user declines to replace an existing file. extension
     * must be lower case and include the dot, because the lowered suffix is compared with it as
     * given.
     */
    public File getSaveTargetFile(String extension) {
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            File outputFile = fileChooser.getSelectedFile();
            String fname = outputFile.getAbsolutePath();
            // Checked first so substring is never given a start index below zero; a path of equal
            // length goes to the else branch and gets the extension.
            if (fname.length() > extension.length()) {
                String suffix = fname.substring(fname.length() - extension.length(), fname.length()).toLowerCase();
                if (!suffix.equals(extension)) {
                    outputFile = new File(fname + extension);
                }
            } else {
                outputFile = new File(fname + extension);
            }

            // The replace prompt checks the final name, after any extension was added, so it
            // covers the file that will actually be written.
            if (outputFile.exists()) {
                String msg = "A file named \"" + outputFile.getName() + "\" already exists.  Do you want to replace it?";
                // No, or closing the dialog, returns null and nothing is written.
                if (JOptionPane.showConfirmDialog(this, msg, "Select", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    return null;
                }
            }
            return outputFile;
        } else {
            return null;
        }
    }
}
